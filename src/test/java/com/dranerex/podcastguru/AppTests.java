package com.dranerex.podcastguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;

import androidx.media.MediaBrowserServiceCompat;

import com.dranerex.kitchensink.audio.PodcastAudioService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Catalog;
import unnamed.PodcastData;
import unnamed.PodcastHelper;

/** What the tests of the running app share. */
public final class AppTests {
    private AppTests() {
    }

    /** Runs the main looper until the condition holds, for up to 30 s; the main looper's clock stands still. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(0, condition);
    }

    /** Runs the main looper, its clock moving on by stepMillis a round, until the condition holds, for up to 30 s. */
    public static void waitFor(long stepMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        boolean reached;
        while (!(reached = condition.getAsBoolean()) && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", reached);
    }

    /** Waits as above until the value is there (neither null nor false) and returns it; the value is read once a round. */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        return waitFor(0, value);
    }

    public static <T> T waitFor(long stepMillis, Supplier<T> value) throws InterruptedException {
        AtomicReference<T> last = new AtomicReference<>();
        waitFor(stepMillis, () -> {
            last.set(value.get());
            return last.get() != null && !Boolean.FALSE.equals(last.get());
        });
        return last.get();
    }

    /** Loads the stand-in podcast's feed as the podcast screen does. */
    public static PodcastData load(Context context, Catalog.Podcast podcast) throws InterruptedException {
        AtomicReference<PodcastData> data = new AtomicReference<>();
        PodcastHelper.loadPodcastDetails(context, String.valueOf(podcast.id), podcast.feedUrl(), data::set,
                error -> { throw new AssertionError(error); });
        waitFor(() -> data.get() != null);
        return data.get();
    }

    /** Loads the stand-in podcast's feed as the podcast screen does and subscribes to it. */
    public static PodcastData subscribe(Context context, Catalog.Podcast podcast) throws InterruptedException {
        PodcastData data = load(context, podcast);
        boolean[] done = {false};
        PodcastHelper.subscribePodcast(context, data.podcast, data.buildSummary(), null, () -> done[0] = true);
        waitFor(() -> done[0]);
        return data;
    }

    /** Runs the audio service with the intent the app last started it with; binding reaches it, as Android binds the app's MediaBrowser. */
    public static ServiceController<PodcastAudioService> runStartedAudioService(Context context) {
        Application app = (Application) context;
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(PodcastAudioService.class.getName(), intent.getComponent().getClassName());
        ServiceController<PodcastAudioService> controller = Robolectric.buildService(PodcastAudioService.class, intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PodcastAudioService.class), new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)).queryLocalInterface(descriptor);
            }
        });
        controller.create();
        controller.startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
