package com.dranerex.podcastguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media.MediaBrowserServiceCompat;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dranerex.kitchensink.audio.PodcastAudioService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Catalog;
import stubs.server.StubServer;
import unnamed.PodcastData;
import unnamed.PodcastHelper;

/** What the tests of the running app share. */
public final class AppTests {
    private AppTests() {
    }

    /** A test class whose tests each run against a stand-in server that takes every host; app is the test's application. */
    public abstract static class WithServer {
        protected StubServer server;
        protected Application app;

        @Before
        public void startServer() throws Exception {
            server = StubServer.start().routeAllHostsHere();
            app = RuntimeEnvironment.getApplication();
        }

        @After
        public void closeServer() {
            server.close();
        }
    }

    /**
     * WorkManager for this test's application. Robolectric leaves ApplicationInfo.processName unset (Android sets the package
     * name), so WorkManager would take the app for a secondary process and run nothing; and its instance would stay bound to an
     * earlier test's application. Work the start enqueued to that instance is dropped.
     */
    public static void workManagerFor(Application app) throws Exception {
        app.getApplicationInfo().processName = app.getPackageName();
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        WorkManager.getInstance(app).pruneWork().getResult().get();
    }

    /** FileProvider keeps its paths in a static map, filled with the first test's files dir in this sandbox; empties it. */
    public static void forgetFileProviderPaths() throws Exception {
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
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

    /** The activity that the intent starts, set up. */
    public static <A extends Activity> A launch(Class<A> type, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The titles of the items that the screen's options menu (its toolbar's) shows. */
    public static List<String> menuTexts(Activity activity) {
        ShadowLooper.idleMainLooper();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                texts.add(String.valueOf(menu.getItem(i).getTitle()));
            }
        }
        return texts;
    }

    /** The first resumed fragment of the type, or null. */
    public static <F extends Fragment> F resumed(List<Fragment> fragments, Class<F> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits for the activity's fragment of the type to be resumed. */
    public static <F extends Fragment> F fragmentOf(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> resumed(activity.getSupportFragmentManager().getFragments(), type));
    }

    /** Waits for the parent's resumed dialog fragment of the type and returns its dialog, shown. */
    public static AlertDialog dialogIn(Fragment parent, Class<? extends DialogFragment> type) throws InterruptedException {
        DialogFragment shown = waitFor(() -> resumed(parent.getChildFragmentManager().getFragments(), type));
        ShadowLooper.idleMainLooper();
        return (AlertDialog) shown.requireDialog();
    }

    /** Lays the view out at exactly the size, as a screen of that size does. */
    public static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Taps the middle of the view through its window, as a finger does: the view drawn on top at that point takes the tap. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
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
