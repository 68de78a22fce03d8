/*
 * Keeps one LayoutListener per Activity registered with the WindowLayoutComponent, and fans each
 * layout update out to the callbacks added for that activity. A listener is registered when its
 * activity gets its first callback and unregistered when it has no callbacks left.
 * callbackActivities maps each callback to its activity so that removeListener can tell whether
 * the callback is known. The outer lock guards both maps; each listener's own lock guards its
 * callbacks and lastInfo.
 */
package unnamed;

import android.app.Activity;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public final class WindowLayoutTracker implements ActivityListenerRegistry {
    public final WindowLayoutComponent component;
    public final ReentrantLock lock = new ReentrantLock();
    public final Map activityListeners = new LinkedHashMap();
    public final Map callbackActivities = new LinkedHashMap();

    public WindowLayoutTracker(WindowLayoutComponent windowLayoutComponent) {
        this.component = windowLayoutComponent;
    }

    @Override
    public void addListener(Activity activity, Executor executor, LayoutCallback callback) {
        this.lock.lock();
        try {
            // If the activity already has a listener, the callback joins it and at once receives
            // the last layout; otherwise a new listener is created and then registered with the
            // component.
            LayoutListener listener = (LayoutListener) this.activityListeners.get(activity);
            EmptyResult added;
            if (listener == null) {
                added = null;
            } else {
                listener.addCallback(callback);
                // A callback added for a second activity overwrites its mapping here, and
                // callbacks being a Set means a repeated add to one activity is stored once.
                this.callbackActivities.put(callback, activity);
                added = EmptyResult.INSTANCE;
            }
            if (added == null) {
                LayoutListener newListener = new LayoutListener(activity);
                this.activityListeners.put(activity, newListener);
                this.callbackActivities.put(callback, activity);
                newListener.addCallback(callback);
                this.component.addWindowLayoutInfoListener(activity, newListener);
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void removeListener(LayoutCallback callback) {
        this.lock.lock();
        try {
            Activity activity = (Activity) this.callbackActivities.get(callback);
            if (activity == null) {
                return;
            }
            this.callbackActivities.remove(callback);
            // The callback is removed from every listener, not only its mapped activity's, and any
            // listener left empty is dropped and unregistered.
            Iterator entries = this.activityListeners.entrySet().iterator();
            while (entries.hasNext()) {
                LayoutListener container = (LayoutListener) ((Map.Entry) entries.next()).getValue();
                container.removeCallback(callback);
                if (container.hasNoCallbacks()) {
                    // Forget the unregistered listener so a later addListener registers a fresh one.
                    entries.remove();
                    this.component.removeWindowLayoutInfoListener(container);
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    public static final class LayoutListener implements Consumer {
        public final Activity activity;
        public final ReentrantLock lock = new ReentrantLock();
        public final Set callbacks = new LinkedHashSet();
        /**
         * Most recent converted layout, replayed to callbacks added later; null until the first
         * update arrives.
         */
        public WindowLayout lastInfo;

        public LayoutListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void accept(Object obj) {
            onLayoutChanged((WindowLayoutInfo) obj);
        }

        public void onLayoutChanged(WindowLayoutInfo windowLayoutInfo) {
            this.lock.lock();
            try {
                LayoutMapper layoutMapper = LayoutMapper.INSTANCE;
                // The update is converted and cached before callbacks run, all under the listener
                // lock, so addCallback cannot interleave and miss or double-receive it.
                this.lastInfo = layoutMapper.toWindowLayout(this.activity, windowLayoutInfo);
                for (LayoutCallback callback : (Set<LayoutCallback>) this.callbacks) {
                    callback.accept(this.lastInfo);
                }
            } finally {
                this.lock.unlock();
            }
        }

        public final void addCallback(LayoutCallback callback) {
            this.lock.lock();
            try {
                WindowLayout last = this.lastInfo;
                if (last != null) {
                    // Replaying before adding gives a late callback the current layout exactly
                    // once.
                    callback.accept(last);
                }
                this.callbacks.add(callback);
            } finally {
                this.lock.unlock();
            }
        }

        public final boolean hasNoCallbacks() {
            return this.callbacks.isEmpty();
        }

        public final void removeCallback(LayoutCallback callback) {
            this.lock.lock();
            try {
                this.callbacks.remove(callback);
            } finally {
                this.lock.unlock();
            }
        }
    }
}
