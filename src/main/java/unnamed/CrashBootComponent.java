package unnamed;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Crash capture set up by CrashContentProvider before the application starts: crashes are written
 * to the app's files, and the start hook sends those of earlier runs once the SDK is enabled.
 */
public final class CrashBootComponent {
    public static final CrashBootComponent INSTANCE = new CrashBootComponent();
    public static final String PREFS = "belmetor_crash";
    public static final String KEY_ENABLED = "crash_reporting_enabled";

    public Context context;
    private final Config config = new Config();

    private CrashBootComponent() {
    }

    public void attach(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Config getConfig() {
        return config;
    }

    // Runs on the main thread after the application has been created.
    public Function0<Unit> getStartHook() {
        return () -> {
            PoolProvider.postMainThreadTask(this::sendPendingCrashes);
            return Unit.INSTANCE;
        };
    }

    public File crashesDirectory(Context context) {
        return new File(context.getFilesDir(), "belmetor_crashes");
    }

    public void recordCrash(Context context, Thread thread, Throwable throwable) throws Exception {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        JSONObject crash = new JSONObject()
                .put("exception", throwable.getClass().getName() + ": " + throwable.getMessage())
                .put("stack_trace", trace.toString())
                .put("thread", thread.getName())
                .put("reported_at", System.currentTimeMillis())
                .put("app_package", context.getPackageName())
                .put("device", Build.MANUFACTURER + " " + Build.MODEL)
                .put("os", "Android " + Build.VERSION.RELEASE);
        File directory = crashesDirectory(context);
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, "crash-" + System.currentTimeMillis() + ".json"))) {
            out.write(crash.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // Sends each stored crash and deletes the ones the backend accepted; the rest wait for the next start.
    public void sendPendingCrashes() {
        if (context == null || !Belmetor.isEnabled()) {
            return;
        }
        File[] files = crashesDirectory(context).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            for (File file : files) {
                try {
                    JSONObject crash = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    if (ReportSubmitter.send(ReportSubmitter.baseUrl() + "/api/sdk/v4/crashes", "crash", token, crash) != null) {
                        file.delete();
                    }
                } catch (Exception e) {
                    BelmetorSDKLogger.e("BELMETOR-CR", "Sending a stored crash failed: " + e.getMessage());
                }
            }
        });
    }

    public final class Config {
        public boolean isEnabled() {
            return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
        }
    }
}
