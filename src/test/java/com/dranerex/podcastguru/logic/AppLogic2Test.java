/*
 * Exercises two background mechanisms under Robolectric with a plain Application. The first test
 * covers a CloudSyncer subclass whose pending queue must keep an item that is enqueued again while
 * an upload of it is in flight. The second covers AsyncLoader, which must deliver a result on the
 * main thread and deliver nothing when its Cancelable scope is already cancelled.
 */
package com.dranerex.podcastguru.logic;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AsyncLoader;
import unnamed.Callbacks;
import unnamed.Cancelable;
import unnamed.DefaultCancelable;
import unnamed.CloudSyncer;

/** The cloud mirror's upload queue and the app's background tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLogic2Test {

    /**
     * When an upload operation is created, this subclass records a copy of the pending map and
     * returns a Callbacks whose execute does nothing. The test then ends the upload by hand with
     * onSyncFinished.
     */
    static class RecordingSyncer extends CloudSyncer<String> {
        HashMap<String, Long> uploaded;

        RecordingSyncer(Application app) {
            super(app);
        }

        @Override
        public void dumpToCloud() {
        }

        @Override
        public Callbacks createOperation() {
            // This is a copy, not the live map, so the later enqueueItem call leaves the snapshot
            // handed to onSyncFinished unchanged.
            uploaded = new HashMap<>(pending);
            return new Callbacks<Void>("upload") {
                @Override
                public void execute(SuccessCallback<Void> successCallback, ErrorCallback errorCallback) {
                }
            };
        }
    }

    @Test
    public void itemChangedDuringUploadStaysQueued() throws Exception {
        RecordingSyncer syncer = new RecordingSyncer(RuntimeEnvironment.getApplication());
        syncer.uploadItems(Arrays.asList("a", "b"));
        // Advancing the main looper clock 2 seconds lets the queued upload start, so
        // createOperation captures both "a" and "b".
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, syncer.uploaded.size());

        Thread.sleep(5);
        // "a" is queued again after the snapshot. Finishing the sync with the old snapshot must
        // then clear only "b", leaving "a" pending for a later upload.
        syncer.enqueueItem("a");
        syncer.onSyncFinished(Arrays.asList("a", "b"), syncer.uploaded);

        assertEquals(1, syncer.pending.size());
        assertNotNull(syncer.pending.get("a"));
    }

    @Test
    public void taskDeliversOnMainThreadUnlessCancelled() throws Exception {
        AtomicReference<String> delivered = new AtomicReference<>();
        AtomicReference<Thread> deliveryThread = new AtomicReference<>();
        // The first then callback receives the result, and the error callback is null. The thread
        // it runs on is recorded so the test can compare it with the main looper's thread.
        AsyncLoader.execute("test_load", RuntimeEnvironment.getApplication(), () -> "loaded").then(result -> {
            delivered.set(result);
            deliveryThread.set(Thread.currentThread());
        }, null);
        waitFor(() -> delivered.get() != null);
        assertEquals("loaded", delivered.get());
        assertEquals(Looper.getMainLooper().getThread(), deliveryThread.get());

        Cancelable scope = new DefaultCancelable();
        scope.cancel();
        delivered.set(null);
        // The scope is cancelled before execute. The sleep gives the background work time to
        // finish, and idling the main looper flushes any queued delivery, so nothing may reach
        // delivered.
        AsyncLoader.execute("test_load_cancelled", RuntimeEnvironment.getApplication(), scope, () -> "late").then(delivered::set, null);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertNull(delivered.get());
    }
}
