/*
 * Runs a producer on an executor and reports its outcome twice: as a Resource status in a LiveData
 * that starts at LOADING, and through a ListenableFuture. startTracedFuture builds both and
 * returns them together in a ResourceFuture; ResolvingFutures.create passes its resolver to
 * runOnExecutor, which queues runTraced.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class TracedTasks {
    public static Unit runOnExecutor(final Executor executor, final LogSink logSink, final String str, final Function0 producer, final androidx.lifecycle.MutableLiveData mutableLiveValue, final ResolvingFutures.Resolver resolver) {
        // getClass throws NullPointerException at once for a null resolver, before anything is
        // queued.
        resolver.getClass();
        executor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                runTraced(logSink, str, producer, mutableLiveValue, resolver);
            }
        });
        return Unit.INSTANCE;
    }

    public static void runTraced(LogSink logSink, String str, Function0 producer, androidx.lifecycle.MutableLiveData mutableLiveValue, ResolvingFutures.Resolver resolver) {
        // Read once so the reset in finally matches whether logMessage ran, even if the sink's
        // state changes meanwhile.
        boolean isEnabled = logSink.isEnabled();
        try {
            if (isEnabled) {
                logSink.logMessage(str);
            }
            // Any Throwable from producer becomes a Failure value and a failed future instead of
            // reaching the executor; on success the producer's return value is ignored and the
            // shared EMPTY_SUCCESS is posted.
            try {
                producer.invoke();
                Resource.Status.Success success = Resource.EMPTY_SUCCESS;
                // postValue is used because this runs on the executor's thread rather than
                // necessarily the main one.
                mutableLiveValue.postValue(success);
                resolver.set(success);
            } catch (Throwable th) {
                mutableLiveValue.postValue(new Resource.Status.Failure(th));
                resolver.setException(th);
            }
            Unit unit = Unit.INSTANCE;
        } finally {
            if (isEnabled) {
                logSink.reset();
            }
        }
    }

    public static final ResourceFuture startTracedFuture(final LogSink tracer, final String str, final Executor executor, final Function0 producer) {
        final androidx.lifecycle.MutableLiveData mutableLiveValue = new androidx.lifecycle.MutableLiveData(Resource.LOADING);
        ListenableFuture create = ResolvingFutures.create(resolver -> runOnExecutor(executor, tracer, str, producer, mutableLiveValue, resolver));
        return new ResourceFuture(mutableLiveValue, create);
    }
}
