/*
 * Builds executors and runs work off the calling thread. It offers a single-thread pool whose
 * thread sets its own Android priority, and a helper that runs a Callable on any Executor and
 * posts the result to a callback through MainHandlerProvider's handler. It also offers an Executor
 * that posts to a Handler, and a blocking call with a millisecond timeout. An exception thrown by
 * a Callable goes to ErrorReporter and becomes a null result instead of propagating.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ExecutorUtils {
    public static ThreadPoolExecutor newPriorityExecutor(String threadName, int priority, int keepAliveTime) {
        PriorityThreadFactory2 threadFactory = new PriorityThreadFactory2(threadName, priority);
        LinkedBlockingDeque<Runnable> rbq = new LinkedBlockingDeque<>();
        // Core size 0, maximum 1 and an unbounded deque mean at most one thread, created on
        // demand, with tasks queued in submission order; keepAliveTime is in milliseconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, (long) keepAliveTime, TimeUnit.MILLISECONDS, rbq, threadFactory);
        // allowCoreThreadTimeOut throws IllegalArgumentException when the keep-alive time is not
        // positive, so keepAliveTime must be greater than zero.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    public static void executeAsync(Executor executor, Callable callable, LayoutCallback callback) {
        // The callback runs on this handler whatever thread the executor uses.
        Handler handler = MainHandlerProvider.getHandler();
        executor.execute(new CallbackRunnable(handler, callable, callback));
    }

    public static Executor wrapHandler(Handler handler) {
        return new HandlerExecutor(handler);
    }

    public static Object callWithTimeout(ExecutorService executorService, Callable callable, int timeout) throws InterruptedException {
        Future future = executorService.submit(callable);
        try {
            // Blocks the caller for at most timeout milliseconds.
            Object obj = future.get((long) timeout, TimeUnit.MILLISECONDS);
            return obj;
        } catch (ExecutionException e) {
            // A Callable that threw is reported and yields null, so a null return can mean failure
            // as well as a null result.
            ErrorReporter.report(e);
            return null;
        } catch (InterruptedException e2) {
            throw e2;
        } catch (TimeoutException e3) {
            // A timeout is rethrown as InterruptedException with the message "timeout"; the
            // submitted future is not cancelled here.
            throw new InterruptedException("timeout");
        }
    }

    public static class CallbackRunnable implements Runnable {
        public Callable callable;
        public Handler handler;
        public LayoutCallback callback;

        public CallbackRunnable(Handler handler, Callable callable, LayoutCallback layoutCallback) {
            this.callable = callable;
            this.callback = layoutCallback;
            this.handler = handler;
        }

        public void run() {
            Object result = null;
            try {
                // Any exception is reported, and the callback still runs with null.
                result = this.callable.call();
            } catch (Exception e) {
                ErrorReporter.report(e);
                // a failed call delivers null
            }
            // Copied into locals so the posted Runnable can capture them.
            LayoutCallback localCallback = this.callback;
            Object localResult = result;
            // The result is delivered by a post, so accept runs later on the handler's thread, not
            // inside this run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    localCallback.accept(localResult);
                }
            });
        }
    }

    public static class HandlerExecutor implements Executor {
        public final Handler handler;

        public HandlerExecutor(Handler handler) {
            this.handler = (Handler) Preconditions2.checkNotNull(handler);
        }

        public void execute(Runnable runnable) {
            // Handler.post returns false when its looper is quitting; this turns that into the
            // RejectedExecutionException the Executor contract uses.
            if (!handler.post((Runnable) Preconditions2.checkNotNull(runnable))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    }

    public static class PriorityThreadFactory2 implements ThreadFactory {
        public String threadName;
        public int priority;

        public PriorityThreadFactory2(String str, int i) {
            threadName = str;
            priority = i;
        }

        public static class PriorityThread extends Thread {
            public final int priority;

            public PriorityThread(Runnable runnable, String str, int i) {
                super(runnable, str);
                priority = i;
            }

            @Override
            public void run() {
                // Set from inside the new thread because setThreadPriority with one argument
                // applies to the calling thread.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Every thread from this factory gets the same name and priority.
            return new PriorityThread(runnable, threadName, priority);
        }
    }
}
