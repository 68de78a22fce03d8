package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Every emit call throws the stored throwable; emit never returns.
 */
public final class ThrowingEmitter implements Emitter {
    public final Throwable throwable;

    public ThrowingEmitter(Throwable th) {
        this.throwable = th;
    }

    @Override
    public Object emit(Object obj, Continuation continuation) {
        // The throw keyword only satisfies the compiler, because sneakyThrow itself throws.
        throw ThrowingEmitter.<RuntimeException>sneakyThrow(this.throwable);
    }

    // Rethrows the stored throwable unchanged, even when it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
