/*
 * Builds the touched view on the main thread, asking the cross-platform extractor first and
 * falling back to an empty TouchedView, so the Future's result is never null. On the main thread
 * the work runs at once and the Future is already done on return. From any other thread it is
 * posted to the main looper, and get() blocks until the looper runs it.
 */
package ai.belmetor.library.visualusersteps;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.util.threading.PoolProvider;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Builds the touched view of a user step. Views are read on the main thread; the Future is done
 * once that ran.
 */
public final class TouchedViewProvider {
    public static final Companion Companion = new Companion();

    private TouchedViewProvider() {}

    public Future<TouchedView> getTouchedView(final View view) {
        FutureTask<TouchedView> task = new FutureTask<>(() -> {
            TouchedViewExtractor extension = CoreServiceLocator.getTouchedViewExtractorExtension();
            TouchedView touchedView = extension != null ? extension.extract(view) : null;
            // Having no extractor and having an extractor that returns null both end here with a
            // blank view.
            return touchedView != null ? touchedView : new TouchedView();
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            PoolProvider.postMainThreadTask(task);
        }
        return task;
    }

    public static final class Companion {
        /**
         * Volatile, so the double-checked creation below hands every thread the same fully built
         * instance.
         */
        private volatile TouchedViewProvider instance;

        private Companion() {}

        public TouchedViewProvider getInstance() {
            TouchedViewProvider provider = instance;
            if (provider == null) {
                synchronized (this) {
                    provider = instance;
                    if (provider == null) {
                        provider = new TouchedViewProvider();
                        instance = provider;
                    }
                }
            }
            return provider;
        }
    }
}
