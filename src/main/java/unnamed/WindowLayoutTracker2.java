/*
 * Tracks window layout per Activity through an optional Sidecar backend and fans each change out
 * to registered callbacks, each on its own executor. The Companion creates one shared instance
 * under the static lock, with a null backend when Sidecar is unsupported or fails. addListener
 * registers an activity with the backend only for its first listener and otherwise replays the
 * last known layout; removeListener drops every entry of a callback and unregisters activities
 * left with none. Backend changes reach SidecarCallback, which stores and delivers the layout to
 * each entry of that activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.window.layout.SidecarCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WindowLayoutTracker2 implements ActivityListenerRegistry {
    /**
     * volatile so the unlocked null check in getOrCreateInstance sees a fully built instance.
     */
    public static volatile WindowLayoutTracker2 instance;
    public static final Companion Companion = new Companion(null);
    /**
     * Guards instance creation and listener add and remove; SidecarCallback reads the listeners
     * without it.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    public SidecarInterface backend;
    /**
     * Copy-on-write, so SidecarCallback can iterate while add or remove runs; each iterator sees a
     * snapshot.
     */
    public final CopyOnWriteArrayList listeners;

    public WindowLayoutTracker2(SidecarInterface backend) {
        this.backend = backend;
        this.listeners = new CopyOnWriteArrayList();
        SidecarInterface sidecarInterface = this.backend;
        // Without a backend no callback is set, so no layout changes ever arrive.
        if (sidecarInterface != null) {
            sidecarInterface.setCallback(new SidecarCallback());
        }
    }

    public static final WindowLayoutTracker2 getInstance() {
        return instance;
    }

    public static final ReentrantLock getLock() {
        return lock;
    }

    public static final void setInstance(WindowLayoutTracker2 tracker) {
        instance = tracker;
    }

    public final SidecarInterface getBackend() {
        return this.backend;
    }

    public final CopyOnWriteArrayList getListeners() {
        return this.listeners;
    }

    @Override
    public void addListener(Activity activity, Executor executor, LayoutCallback callback) {
        Object obj;
        WindowLayout windowLayoutInfo;
        ReentrantLock reentrantLock = lock;
        reentrantLock.lock();
        try {
            SidecarInterface sidecarInterface = getBackend();
            // Without a backend the callback gets one WindowLayout at once, on the calling thread
            // rather than the executor, and is not stored, so removeListener later finds nothing
            // for it.
            if (sidecarInterface == null) {
                callback.accept(new WindowLayout(CollectionsKt.m()));
                return;
            }
            // Checked before the new entry is added, so it tells whether the activity was already
            // tracked.
            boolean z = hasListenerFor(activity);
            ListenerEntry listenerEntry = new ListenerEntry(activity, executor, callback);
            getListeners().add(listenerEntry);
            if (z) {
                // Replay the last known layout of this activity to the new listener
                Iterator it = getListeners().iterator();
                // The first entry found for this activity is an older one, since add appends; its
                // lastInfo stays null until a layout has arrived, and then nothing is replayed.
                while (true) {
                    if (it.hasNext()) {
                        obj = it.next();
                        if (Intrinsics.areEqual(activity, ((ListenerEntry) obj).getActivity())) {
                            break;
                        }
                    } else {
                        obj = null;
                        break;
                    }
                }
                ListenerEntry listenerEntry2 = (ListenerEntry) obj;
                if (listenerEntry2 == null) {
                    windowLayoutInfo = null;
                } else {
                    windowLayoutInfo = listenerEntry2.getLastInfo();
                }
                if (windowLayoutInfo != null) {
                    listenerEntry.updateAndDeliver(windowLayoutInfo);
                }
            } else {
                // First listener for this activity, so the backend starts reporting layouts for
                // it.
                sidecarInterface.registerActivity(activity);
            }
            Unit unit = Unit.INSTANCE;
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public void removeListener(LayoutCallback callback) {
        lock.lock();
        try {
            if (getBackend() == null) {
                return;
            }
            CopyOnWriteArrayList listeners = getListeners();
            ArrayList arrayList = new ArrayList();
            Iterator<ListenerEntry> it = listeners.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ListenerEntry listenerEntry = it.next();
                // Matches by identity; collecting first lets every entry of the callback go, even
                // across several activities.
                if (listenerEntry.getConsumer() == callback) {
                    arrayList.add(listenerEntry);
                }
            }
            getListeners().removeAll(arrayList);
            // Runs after removal so unregisterActivity sees only the entries that remain.
            Iterator<ListenerEntry> it2 = arrayList.iterator();
            while (it2.hasNext()) {
                unregisterActivity(it2.next().getActivity());
            }
            Unit unit = Unit.INSTANCE;
        } finally {
            lock.unlock();
        }
    }

    public final boolean hasListenerFor(Activity activity) {
        if (getListeners() == null || getListeners().isEmpty()) {
            return false;
        }
        Iterator<ListenerEntry> it = getListeners().iterator();
        while (it.hasNext()) {
            if (Intrinsics.areEqual(it.next().getActivity(), activity)) {
                return true;
            }
        }
        return false;
    }

    public final void unregisterActivity(Activity activity) {
        CopyOnWriteArrayList listeners = this.listeners;
        // Any remaining entry for the activity keeps it registered. E.g. activity A with callbacks
        // c1 and c2: removing c1 leaves c2's entry, so A stays; removing c2 then finds none and
        // unregisters A.
        if (listeners == null || !listeners.isEmpty()) {
            Iterator<ListenerEntry> it = listeners.iterator();
            while (it.hasNext()) {
                if (Intrinsics.areEqual(it.next().getActivity(), activity)) {
                    return;
                }
            }
        }
        SidecarInterface sidecarInterface = this.backend;
        if (sidecarInterface != null) {
            sidecarInterface.unregisterActivity(activity);
        }
    }

    public final class SidecarCallback implements SidecarInterface.Callback {
        public SidecarCallback() {
        }

        @Override
        public void onLayoutChanged(Activity activity, WindowLayout newLayout) {
            // Runs on whatever thread the backend calls from, without the lock; each matching
            // entry records the layout and posts it to its own executor.
            Iterator it = WindowLayoutTracker2.this.getListeners().iterator();
            while (it.hasNext()) {
                ListenerEntry listenerEntry = (ListenerEntry) it.next();
                if (Intrinsics.areEqual(listenerEntry.getActivity(), activity)) {
                    listenerEntry.updateAndDeliver(newLayout);
                }
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final WindowLayoutTracker2 getOrCreateInstance(Context context) {
            // The unlocked check skips locking once the instance exists; the second check under
            // the lock keeps two threads from both creating one.
            if (WindowLayoutTracker2.getInstance() == null) {
                ReentrantLock lock = WindowLayoutTracker2.getLock();
                lock.lock();
                try {
                    if (WindowLayoutTracker2.getInstance() == null) {
                        WindowLayoutTracker2.setInstance(new WindowLayoutTracker2(WindowLayoutTracker2.Companion.createSidecar(context)));
                    }
                    Unit unit = Unit.INSTANCE;
                } finally {
                    lock.unlock();
                }
            }
            WindowLayoutTracker2 tracker = WindowLayoutTracker2.getInstance();
            return tracker;
        }

        public final boolean isSidecarSupported(SidecarVersion version) {
            // Supported only when the reported version is at least the current SidecarVersion; a
            // null version counts as unsupported.
            return version != null && version.compareTo(SidecarVersion.Companion.getCurrent()) >= 0;
        }

        public final SidecarInterface createSidecar(Context context) {
            // Any Throwable while probing or constructing yields null, so the tracker runs without
            // a backend.
            try {
                if (isSidecarSupported(SidecarCompat.f.c())) {
                    SidecarCompat sidecarCompat = new SidecarCompat(context);
                    if (!sidecarCompat.l()) {
                        return null;
                    }
                    return sidecarCompat;
                }
            } catch (Throwable unused) {
            }
            return null;
        }
    }

    public static final class ListenerEntry {
        /**
         * Last layout handed to this entry; addListener reads it to replay to new listeners of the
         * same activity.
         */
        public WindowLayout lastInfo;
        public final Activity activity;
        public final Executor executor;
        public final LayoutCallback consumer;

        public ListenerEntry(Activity activity, Executor executor, LayoutCallback consumer) {
            this.activity = activity;
            this.executor = executor;
            this.consumer = consumer;
        }

        public static final void deliver(ListenerEntry listenerEntry, WindowLayout newLayoutInfo) {
            listenerEntry.consumer.accept(newLayoutInfo);
        }

        public final void updateAndDeliver(WindowLayout newLayoutInfo) {
            // Stored at once on the caller's thread, before delivery runs on the executor, so a
            // replay can pick up a layout whose own delivery is still pending.
            this.lastInfo = newLayoutInfo;
            this.executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    WindowLayoutTracker2.ListenerEntry.deliver(WindowLayoutTracker2.ListenerEntry.this, newLayoutInfo);
                }
            });
        }

        public final Activity getActivity() {
            return this.activity;
        }

        public final LayoutCallback getConsumer() {
            return this.consumer;
        }

        public final WindowLayout getLastInfo() {
            return this.lastInfo;
        }
    }
}
