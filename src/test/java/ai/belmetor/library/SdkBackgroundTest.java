/*
 * Tests background work of the SDK under Robolectric: disk logging gated by the logging level, a
 * file overwrite whose source is null, feature flags cleared by a config, session storage and
 * sending around foreground and background, and network logs of an intercepted connection. Most
 * tests start a StubServer that routes every host to itself and build the SDK with no invocation
 * events. They poll with waitFor because the SDK does this work on its own executors. The session
 * tests go through startSessionOnAScreen, which returns only once exactly one session is RUNNING,
 * so each later check starts from that state.
 */
package ai.belmetor.library;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.belmetor.library.featuresflags.caching.FeatureFlagDao;
import ai.belmetor.library.featuresflags.configs.ConfigsHandler;
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator;
import ai.belmetor.library.featuresflags.managers.FeatureFlagsManager;
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag;
import ai.belmetor.library.internal.filestore.Directory;
import ai.belmetor.library.internal.filestore.FileOverwriteOperation;
import ai.belmetor.library.internal.resolver.LoggingSettingsResolver;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.logging.disklogs.DiskLogWriterImpl;
import ai.belmetor.library.logging.disklogs.LogFileManager;
import ai.belmetor.library.model.v3Session.SyncStatus;
import ai.belmetor.library.networkinterception.urlconnection.IBGUrlConnectionHandler;
import ai.belmetor.library.sessionV3.cache.SessionCacheManagerImpl;
import ai.belmetor.library.util.FileUtils;
import ai.belmetor.library.util.threading.KeyBoundExecutor;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkBackgroundTest {

    /**
     * The path is read directly from the files dir, so the checks do not depend on the writer to
     * report where it wrote.
     */
    private static File logsDirectory() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "belmetor/logs");
    }

    @Test
    public void diskLogsAreWrittenAtTheBackendLevelAndClearedByRetention() throws Exception {
        // try-with-resources closes the server when the test ends, including when an assertion
        // fails.
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            new Belmetor.Builder(app, "TOKEN").setInvocationEvents(BelmetorInvocationEvent.NONE).build(Feature.State.ENABLED);
            // Waiting for the /first_seen request shows that the build has reached its network
            // startup before the logging settings are changed.
            waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/first_seen")));
            // The writer's work goes through a KeyBoundExecutor on the ordered executor, so its
            // writes and the clear run one after another.
            DiskLogWriterImpl writer = new DiskLogWriterImpl(new KeyBoundExecutor("LoggingExecutor",
                    PoolProvider.getInstance().getOrderedExecutor()), new LogFileManager(app), app);

            // At level 0 the write is dropped, so no logs directory is created.
            LoggingSettingsResolver.getInstance().updateSettings(new JSONObject().put("level", 0));
            writer.write(false, new StringBuilder("dropped\n"));
            // Nothing appears that could be waited for, so absence can only be checked after a
            // fixed delay.
            Thread.sleep(300);
            assertFalse(logsDirectory().exists());

            // Level 1 lets the same kind of write through.
            LoggingSettingsResolver.getInstance().updateSettings(new JSONObject().put("level", 1));
            writer.write(false, new StringBuilder("I 12:00 started\n"));
            // The writer creates the directory, then the file: getSize reads a directory that appears while it
            // runs as a plain file, returning the directory's own length, so the wait also needs the directory.
            waitFor(() -> logsDirectory().isDirectory() && FileUtils.getSize(logsDirectory()) > 0);
            File[] logs = logsDirectory().listFiles();
            // One write gives one file, holding the line exactly as passed.
            assertEquals(1, logs.length);
            assertEquals("I 12:00 started\n", Files.readString(logs[0].toPath()));

            // clear removes the log file but keeps the directory, as the last two checks show.
            writer.clear();
            waitFor(() -> !logs[0].exists());
            assertFalse(logs[0].exists());
            assertTrue(logsDirectory().exists());
        }
    }

    /** A source with nothing to write leaves the file it would overwrite as it was. */
    @Test
    public void anOverwriteWithNothingToWriteKeepsTheFile() throws Exception {
        Directory directory = new Directory(RuntimeEnvironment.getApplication().getFilesDir(), "span");
        directory.mkdirs();
        File file = new File(directory, "analytics");
        Files.writeString(file.toPath(), "{\"session_id\":\"s1\"}");

        // The file selector returns the same file for any parent, and the source supplies null.
        new FileOverwriteOperation<Directory>(parent -> file, () -> null).invoke(directory);
        assertEquals("{\"session_id\":\"s1\"}", Files.readString(file.toPath()));
    }

    /** A config with feature flags mode 0 clears the stored flags, so none are left to come back when the mode turns on again. */
    @Test
    public void aConfigThatDisablesFeatureFlagsClearsTheStoredFlags() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            new Belmetor.Builder(RuntimeEnvironment.getApplication(), "TOKEN").setInvocationEvents(BelmetorInvocationEvent.NONE).build(Feature.State.ENABLED);
            ConfigsHandler configs = FeaturesFlagServiceLocator.getFeaturesFlagsConfigsHandler();
            FeatureFlagsManager flags = FeaturesFlagServiceLocator.getFeatureFlagsManager();
            FeatureFlagDao storage = FeaturesFlagServiceLocator.getFeaturesFlagDBManager();
            // One flag is added and is visible at percentage 1f before the config arrives.
            flags.addFeatureFlags(new BelmetorFeatureFlag("dark_mode", "on"));
            assertEquals(1, flags.getFeatureFlagsForPercentage(1f).size());

            // Mode 0 under "feature_flags" is what clears the flags.
            configs.applyConfigs(new JSONObject().put("feature_flags", new JSONObject().put("mode", 0)));
            // Queued on the same ordered executor after the clear, so it returns once the clear has run.
            assertNull(flags.getFeatureFlagsForPercentage(1f));
            // Storage is checked as well as the manager, so the flags are gone from the stored
            // copy and cannot be reloaded from it.
            assertTrue(storage.getFlags(1f).isEmpty());
        }
    }

    @Test
    public void aSessionIsStoredWhileTheAppIsInFrontAndSentWhenItLeaves() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            org.robolectric.android.controller.ActivityController<Activity> screen = startSessionOnAScreen(app);

            // Pausing and stopping the only screen sends the app to the background, which is when
            // the session is sent.
            screen.pause().stop();
            waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/sessions")));
            // After the /sessions request, the stored session's status changes from RUNNING to
            // SYNCED and it is still the only one.
            waitFor(() -> SessionCacheManagerImpl.INSTANCE.querySessions(SyncStatus.SYNCED, null).size() == 1);
        }
    }

    @Test
    public void aMemoryTrimWhileTheAppIsInFrontKeepsTheSessionRunning() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            startSessionOnAScreen(app);

            // The trim arrives while the screen is still resumed, so the session must stay RUNNING
            // rather than end.
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
            // The session executor is serial: once this runs, any event the trim posted has been handled.
            AtomicBoolean handled = new AtomicBoolean();
            PoolProvider.getSessionExecutor().execute(() -> handled.set(true));
            waitFor(() -> handled.get());
            // The session stays in the cache as the one RUNNING entry.
            assertEquals(1, SessionCacheManagerImpl.INSTANCE.querySessions(SyncStatus.RUNNING, null).size());
        }
    }

    /** The app's connections reach the SDK through the entry point its build plug-in puts in place of URL.openConnection. */
    @Test
    public void aConnectionOfTheAppIsKeptAsANetworkLogOfTheSession() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            startSessionOnAScreen(app);

            // server.url() is the base of the StubServer, and the connection goes through the
            // SDK's entry point instead of URL.openConnection.
            HttpURLConnection connection = (HttpURLConnection) IBGUrlConnectionHandler.openInterceptedConnection(
                    new URL(server.url() + "/generate_204"));
            assertEquals(204, connection.getResponseCode());
            // Reading the body to its end and disconnecting completes the exchange before the logs
            // are searched.
            connection.getInputStream().readAllBytes();
            connection.disconnect();
            // The data dir is searched recursively, since the network-logs folder sits somewhere
            // below it.
            waitFor(() -> networkLogs(app.getDataDir()).contains("/generate_204"));
        }
    }

    /**
     * Walks the tree depth-first and concatenates the contents of every file whose parent folder
     * is named "network-logs". IOException is rethrown unchecked so the method declares no checked
     * exception and can be called inside the waitFor condition.
     */
    private static String networkLogs(File directory) {
        StringBuilder logs = new StringBuilder();
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                logs.append(networkLogs(file));
            } else if (file.getParentFile().getName().equals("network-logs")) {
                try {
                    logs.append(Files.readString(file.toPath()));
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
        }
        return logs.toString();
    }

    /** Starts the SDK and a screen, and waits until the screen's session runs. */
    private static org.robolectric.android.controller.ActivityController<Activity> startSessionOnAScreen(Application app) throws InterruptedException {
        new Belmetor.Builder(app, "TOKEN").setInvocationEvents(BelmetorInvocationEvent.NONE).build(Feature.State.ENABLED);
        // A plain Activity goes through create, start and resume, which is what starts the
        // session.
        org.robolectric.android.controller.ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> SessionCacheManagerImpl.INSTANCE.querySessions(SyncStatus.RUNNING, null).size() == 1);
        return screen;
    }
}
