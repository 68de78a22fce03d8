/*
 * Exposes five shared y37 fields named main, computation, io, trampoline and single. Four are
 * built by passing a Callable supplier to a gl9 method, and trampoline comes from p2b.e(). Each
 * supplier returns the instance of a nested holder class. getComputation and getIo pass the stored
 * field through gl9 again before returning it.
 */
package unnamed;

import java.util.concurrent.Callable;

public abstract class Schedulers {
    public static final y37 main = gl9.v(new MainSupplier());
    public static final y37 computation = gl9.p(new ComputationSupplier());
    public static final y37 io = gl9.s(new IoSupplier());
    public static final y37 trampoline = p2b.e();
    public static final y37 single = gl9.u(new SingleSupplier());

    public static y37 getComputation() {
        return gl9.c(computation);
    }

    public static y37 getIo() {
        return gl9.o(io);
    }

    public static final class ComputationSupplier implements Callable<y37> {
        public y37 call() {
            return ComputationHolder.instance;
        }
    }

    public static final class IoSupplier implements Callable<y37> {
        public y37 call() {
            return IoHolder.instance;
        }
    }

    public static final class MainSupplier implements Callable<y37> {
        public y37 call() {
            return MainHolder.instance;
        }
    }

    public static final class SingleSupplier implements Callable<y37> {
        public y37 call() {
            return SingleHolder.instance;
        }
    }

    /**
     * Each holder's instance is created when its class is first used, which happens from the
     * matching supplier's call.
     */
    public static abstract class IoHolder {
        public static final y37 instance = new oqa();
    }

    public static abstract class ComputationHolder {
        public static final y37 instance = new qz9();
    }

    public static abstract class MainHolder {
        public static final y37 instance = new e2b();
    }

    public static abstract class SingleHolder {
        public static final y37 instance = new zsa();
    }
}
