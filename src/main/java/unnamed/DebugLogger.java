/*
 * Buffers log messages in memory, writes them in batches to a local SQLite table, and later
 * uploads them to a REST endpoint or exports them by email for support. Every level method ends in
 * log(), which gives each entry a unique millisecond id, queues it through enqueueLog on the main
 * thread, mirrors it to Crashlytics once a user id is set, and echoes it to android.util.Log. The
 * single logExecutor owns database setup, flushes, purges and reads, so those steps never run at
 * the same time. Uploads start on the main thread in scheduleUpload, read one page through
 * loadLogsAsync and post it on uploadExecutor. initialize must run first so the database exists by
 * the time the queue is flushed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class for logging debug & metadata useful for technical support.
 */
public abstract class DebugLogger {
    /**
     * Formats the text time prefix stored in each entry's data, with millisecond precision and the
     * zone offset.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZ", Locale.US);
    /**
     * Entries not yet in SQLite; enqueueLog adds to it on the main thread and flushPendingLogs
     * drains it on logExecutor, so it must be a concurrent queue.
     */
    public static final ConcurrentLinkedQueue<LogEntry> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * A flush is triggered only once the queue holds more than this, so the first three entries
     * wait in memory and the fourth sends all four to the database.
     */
    private static final int LOG_BUFFER_SIZE = 3;
    private static final String LOG_TAG = "AppKitchenSink";
    /**
     * Carries only the delayed upload, so scheduleUpload can clear all of its callbacks without
     * dropping the posts made through uiHandler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries every other hop to the main thread: results, flag updates, re-posted enqueues and
     * the email chooser.
     */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs one task at a time in submission order, so database init, flushes, purges and reads
     * never overlap, and an init submitted first finishes before later reads.
     */
    public static final ExecutorService logExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs the network post away from both the main thread and the database executor.
     */
    public static final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counted from the most recent scheduleUpload call, because each call cancels the upload still
     * waiting.
     */
    private static final int DEBUG_UPLOAD_DELAY_MS = 60_000; // delay before a scheduled upload
    /**
     * errorCount is incremented for every entry logged while configured, not only for errors.
     */
    private static final int ERROR_COUNT_THRESHOLD= 100; // upload logs immediately once this many entries were logged
    /**
     * A page of exactly this size makes postLogs start another upload.
     */
    private static final int UPLOAD_PAGE_SIZE = 1024; // upload this many items from the db at a time

    /**
     * Rows older than this are deleted by purgeOldLogs, and getLastUploadTime never reaches
     * further back, so both use the same 10-day window.
     */
    private static final int LOG_INTERVAL_DAYS_FOR_PURGE = 10;

    // log levels
    private static final int TYPE_ERROR = 0;
    private static final int TYPE_DEBUG = 1;
    private static final int TYPE_VERBOSE = 2;
    private static final int TYPE_INFO = 3;
    private static final int TYPE_WARNING = 4;


    /**
     * Stays null until initialize's background task opens it; other methods either check isOpen or
     * catch the failure.
     */
    public static SQLiteDatabase database;
    public static Context appContext;
    /**
     * Controls only whether non-error levels are echoed to android.util.Log in log(); every entry
     * is stored either way.
     */
    public static boolean enabled;

    // rest api endpoint for uploading logs, set via configure()
    public static String baseUrl;
    // api key sent with log uploads, set via configure()
    public static String apiKey;

    /**
     * A non-null value turns on Crashlytics mirroring in log(), and together with baseUrl and
     * apiKey makes isConfigured true.
     */
    public static String userId;
    /**
     * The last id handed out by log(), kept so that ids always increase.
     */
    public static long lastLogTime = 0;
    /**
     * Set in uploadLogs and cleared on the main thread when the page turns out empty or the post
     * finishes; while it is set, further uploadLogs calls return at once.
     */
    public static boolean uploadInProgress = false;
    /**
     * Reset by uploadLogs and reset(); once it reaches 100, scheduleUpload uploads at once instead
     * of waiting.
     */
    public static volatile int errorCount;


    /**
     * Unlike configure, this schedules no upload; it only changes Crashlytics mirroring and the
     * isConfigured check.
     */
    public static void setUserId(String userId) {
        DebugLogger.userId = userId;
    }
    public static void setEnabled(boolean enabled) {
        DebugLogger.enabled = enabled;
    }

    /**
     * Install a logger to intercept calls to {@link AppLog} and divert output to
     * {@link DebugLogger}.
     *
     * @param enabled true if debug and info logs will be added to databse as well, false if only error and warning logs.
     */
    public static void installLogDelegate(final boolean enabled) {
        // Errors and warnings always reach DebugLogger. Debug and info pass only if the enabled
        // value captured at install time is true, so a later setEnabled call does not change this
        // filter.
        AppLog.setLogger(new AppLog.Logger2() {
            @Override
            public void error(String tag, String msg, Throwable t) {
                DebugLogger.e(tag, msg, t);
            }

            @Override
            public void debug(String tag, String msg, Throwable t) {
                if (enabled) {
                    DebugLogger.d(tag, msg, t);
                }
            }

            @Override
            public void warn(String tag, String msg, Throwable t) {
                DebugLogger.w(tag, msg, t);
            }

            @Override
            public void info(String tag, String msg, Throwable t) {
                if(enabled) {
                    DebugLogger.i(tag, msg, t);
                }
            }
        });
    }

    /**
     * Configure the details required to upload log entries to reporting service.
     * After this is called, the logger will attempt to upload any pending logs.
     *
     * @param baseUrl the rest api base url.
     * @param apiKey  the api key to authorize uploads from this client app.
     * @param userId  the user id to associate with uploads from this device.
     */
    public static void configure(String baseUrl, String apiKey, String userId) {
        // All three values are required; if any is empty, nothing changes, so earlier settings
        // stay and no upload is scheduled.
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(userId)) {
            DebugLogger.baseUrl = baseUrl;
            DebugLogger.apiKey = apiKey;
            DebugLogger.userId = userId;
            // Uploads at once if 100 or more entries have already been counted, otherwise after
            // the 60-second delay.
            scheduleUpload();
        }
    }

    /**
     * Clears the upload settings, so log() stops counting and scheduling and, with userId null,
     * stops Crashlytics mirroring; pending entries and stored rows are kept.
     */
    public static void reset() {
        DebugLogger.baseUrl = null;
        DebugLogger.apiKey = null;
        DebugLogger.userId = null;
        errorCount = 0;
    }

    public static boolean isConfigured() {
        return (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(userId));
    }

    // This must be called before any logging is attempted
    public static synchronized void initialize(Context context) {
        // The application context is stored because later uploads, purges and preference reads use
        // it long after the caller returns.
        appContext = context.getApplicationContext();

        // init the database on a background thread
        logExecutor.execute(() -> {
            // Makes repeated initialize calls no-ops once the database is open.
            if (database != null && database.isOpen()) {
                return;
            }
            try {
                // Opens the helper with the name "debug_log" and version 1.
                LogDatabaseHelper ddb = new LogDatabaseHelper(context.getApplicationContext(), "debug_log", null, 1);
                database = ddb.getWritableDatabase();
                database.enableWriteAheadLogging();
                // Removes stale rows at start-up, before any read or upload.
                purgeOldLogs(appContext); // remove any stale entries
            } catch (Exception e) {
                // On failure database stays null, so later flushes log an error and return, and
                // entries stay in the queue.
                Log.e(LOG_TAG, "Log database init failed", e);
            }
        });
    }

    /**
     * Runs on logExecutor and keeps looping until the queue is empty, including entries added
     * while it runs.
     */
    public static void flushPendingLogs() {
        if (database == null || !database.isOpen()) {
            Log.e(LOG_TAG, "Logger database has not been initialized");
            return;
        }
        while (!pendingQueue.isEmpty()) {
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                // Each pass commits up to 100 rows in one transaction; for example, 250 pending
                // entries are written as 100, 100 and 50.
                for (int i = 0; i < 100 && !pendingQueue.isEmpty(); i++) {
                    LogEntry entry = pendingQueue.poll();
                    if (entry != null) {
                        values.clear();
                        values.put("log_time", entry.timestamp);
                        values.put("log_tag", entry.tag);
                        values.put("log_data", entry.data);

                        // A failed insert throws SQLException, which skips
                        // setTransactionSuccessful, so endTransaction rolls back the whole batch
                        // and the loop goes on with the next entries.
                        database.insertOrThrow("debug_log", null, values);
                    }
                }
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(LOG_TAG, "error writing to db log", e);
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error writing to db log (endTransaction)", e);
                }
            }
        }
    }

    /**
     * Deletes rows whose log_time is below now minus 10 days, measured in milliseconds.
     */
    public static void purgeOldLogs(Context context) {
        if (database == null || !database.isOpen()) {
            // Reports through SoftAssertions and returns without deleting anything.
            SoftAssertions.fail("Logger is not properly initialized or has been closed");
            return;
        }
        long purgeTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(LOG_INTERVAL_DAYS_FOR_PURGE);
        try {
            database.delete("debug_log", "log_time  < " + purgeTime, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error purging log", e);
        }
    }

    /**
     * Purges first, then reads entries with log_time greater than afterId, all on logExecutor, and
     * hands the list to the consumer on the main thread.
     */
    public static void loadLogsAsync(final long afterId, final Consumer<List<LogEntry>> consumer) {
        logExecutor.execute(() -> {
            purgeOldLogs(appContext);

            List<LogEntry> logs = readLogEntries(afterId);
            uiHandler.post(() -> consumer.accept(logs));
        });
    }

    public static List<LogEntry> readLogEntries(long afterTime) {

        List<LogEntry> result = new ArrayList<>();
        // At most 1024 rows strictly newer than afterTime, oldest first, so the last element is
        // the newest; the cursor is closed by the try-with-resources block.
        try (Cursor cursor = database.rawQuery("SELECT * FROM debug_log WHERE log_time > " + afterTime + " ORDER BY log_time ASC LIMIT " + UPLOAD_PAGE_SIZE, null)) {
            while (cursor.moveToNext()) {
                long t = cursor.getLong(cursor.getColumnIndex("log_time"));
                // values below this bound are taken as seconds
                if (t < 16044386740L) {
                    // Scales such values to milliseconds; for example, a stored 1,700 becomes
                    // 1,700,000.
                    t = t * 1000L;
                }
                result.add(new LogEntry(
                    t,
                        cursor.getString(cursor.getColumnIndex("log_tag")),
                        cursor.getString(cursor.getColumnIndex("log_data"))
                ));
            }
        } catch (Exception e) {
            // Returns whatever rows were read before the error, possibly none.
            Log.e(LOG_TAG, "readLogEntriesFromDb: error reading log entries", e);
        }
        return result;
    }

    /**
     * Returns the saved time of the newest uploaded entry if it is under 10 days old; otherwise,
     * including when nothing is saved (0), returns now minus 10 days, matching the purge window.
     */
    public static long getLastUploadTime() {
        long lastUploadTime = Prefs.getLong(appContext, "last_sent_log_time");
        long now = System.currentTimeMillis();
        if(lastUploadTime > 0 && (now - lastUploadTime) <= TimeUnit.DAYS.toMillis(LOG_INTERVAL_DAYS_FOR_PURGE)) {
            return lastUploadTime;
        }
        else {
            return now - TimeUnit.DAYS.toMillis(LOG_INTERVAL_DAYS_FOR_PURGE);
        }
    }

    /**
     * Must run on the main thread, so calls from other threads re-post themselves to it.
     */
    public static void scheduleUpload() {
        // perform on main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(DebugLogger::scheduleUpload);
            return;
        }
        // if many entries were logged since the last upload, upload immediately
        if (errorCount >= ERROR_COUNT_THRESHOLD) {
            uploadLogs(appContext);
            return;
        }
        // Since every configured log() call reaches this point, a steady stream of entries keeps
        // pushing the upload back until 60 seconds pass without logging or the counter reaches
        // 100.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(() -> uploadLogs(appContext), DEBUG_UPLOAD_DELAY_MS);
    }

    public static void uploadLogs(Context context) {
        // When offline, the counter is cleared so the immediate path does not fire again on every
        // log; stored rows stay for a later attempt.
        if (!AndroidUtils.isNetworkConnected(context)) {
            errorCount = 0;
            return;
        }
        // A call made while an upload is running is dropped, not queued.
        if (uploadInProgress) {
            return;
        }
        uploadInProgress = true;
        errorCount = 0;
        // Reads only rows newer than the last successful upload, so rows already sent are skipped.
        loadLogsAsync(getLastUploadTime(), (logs) -> {
            if (!logs.isEmpty()) {
                uploadExecutor.execute(() -> postLogs(logs));
            }
            else {
                uploadInProgress = false;
            }
        });
    }

    /**
     * Runs on uploadExecutor; it sends one page as JSON, then updates the in-progress flag and the
     * saved progress on the main thread.
     */
    public static void postLogs(List<LogEntry> logs) {
        if (logs.isEmpty()) {
            DebugLogger.e(LOG_TAG, "Empty list supplied for log upload");
            uiHandler.post(() -> uploadInProgress = false);
            return;
        }
        // Derives a client from the shared one with automatic retry on connection failure turned
        // off.
        OkHttpClient client = HttpUtils.getClient(appContext)
                .newBuilder()
                .retryOnConnectionFailure(false)
                .build();

        // The body has the form {"logs":[{"tag":..., "timestampMS":..., "log":...}, ...]}.
        JSONObject payload = new JSONObject();
        JSONArray entries = new JSONArray();

        Response response = null;
        Exception error = null;
        try {
            for (LogEntry logEntry : logs) {
                JSONObject json = new JSONObject();
                json.put("tag", logEntry.tag);
                json.put("timestampMS", logEntry.timestamp);
                json.put("log", logEntry.data);
                entries.put(json);
            }
            payload.put("logs", entries);
            RequestBody body = RequestBody.create(payload.toString(), MediaType.get("application/json"));

            UrlBuilder uriBuilder = new UrlBuilder(baseUrl)
                    .addParam("api_key", apiKey)
                    .addParam("uid", userId);
            // Each request carries a fresh random UUID as its Idempotency-Key header.
            Request request = new Request.Builder()
                    .url(uriBuilder.build())
                    .addHeader("Idempotency-Key", UUID.randomUUID().toString())
                    .post(body)
                    .build();
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            int statusCode = response.code();
            // Any status outside 200–299 counts as a failure, so progress is not saved and the
            // same page is read again on the next upload.
            if (statusCode < 200 || statusCode > 299) {
                error = new Exception("Log upload failed, response code=" + statusCode);
            }
        } catch (Exception uploadError) {
            error = new Exception("Log upload failed", uploadError);
        }
        finally {
            // Closed in finally so the connection is released whether or not the status was a
            // success.
            if (response != null) {
                response.close();
            }
        }
        final Exception finalError = error;
        // The flag and the saved progress are changed only on the main thread, where uploadLogs
        // reads them.
        uiHandler.post(() -> {
            uploadInProgress = false;
            if (finalError != null) {
                // Goes through e(), so the failure is itself stored and, while configured,
                // schedules another upload.
                e(LOG_TAG, "Error uploading remote logs", finalError);
            }
            else {
                // The list is in ascending order, so this is the newest timestamp sent; the next
                // read asks for rows strictly after it.
                long latestLogTime = logs.get(logs.size() - 1).timestamp;
                // record the newest log time we sent
                Prefs.putLong(appContext, "last_sent_log_time", latestLogTime);
                // A full page of 1024 means more rows may be waiting, so another upload follows
                // after 5 seconds; a shorter page means the upload has caught up.
                if (logs.size() == DebugLogger.UPLOAD_PAGE_SIZE) {
                    // transfer is probably not complete, so start another one
                    uiHandler.postDelayed(() -> DebugLogger.uploadLogs(appContext), 5000);
                }
            }
        });
    }

    /**
     * On logExecutor, builds a report of device info, user settings and at most the newest 500
     * rows, writes it to logs_export/log.txt, then opens an email chooser on the main thread. The
     * file is attached through the FileProvider authority providerName, or the text goes inline if
     * the write failed.
     */
    public static void sendLogByEmail(final Context context, final String userSettings, final String toAddress,
                                      final String chooserTitle, final String providerName) {

        logExecutor.execute(() -> {
            if (database == null || !database.isOpen()) {
                Log.e(LOG_TAG, "Logger is not properly initialized or has been closed");
                return;
            }

            Log.d(LOG_TAG, "Sending Log file on: " + new Date());
            purgeOldLogs(context);

            StringBuilder output = new StringBuilder();
            output.append(AndroidUtils.getDeviceInfo(context))
                    .append("App Version: ").append(AndroidUtils.getAppVersionName(context)).append("\n")
                    .append(AndroidUtils.getNetworkOperatorInfo(context)).append("\n")
                    .append("User settings\n")
                    .append("-------------------------\n")
                    .append(userSettings).append("\n\n---LOG OUTPUT---\n\n");

            System.getProperty("line.separator");
            try (Cursor data = database.rawQuery("SELECT * from debug_log order by log_time", null)) {
                // move is relative to the start position before the first row; for example, with
                // 800 rows move(300) lands on row 299, so printing starts at row 300 and covers
                // exactly 500 rows.
                if (data.getCount() > 500) {
                    data.move(data.getCount() - 500);
                }
                while (data.moveToNext()) {
                    long time = data.getLong(data.getColumnIndex("log_time"));
                    String tag = data.getString(data.getColumnIndex("log_tag"));
                    String content = data.getString(data.getColumnIndex("log_data"));

                    // log_time is printed as a Date, taking the value as epoch milliseconds.
                    output.append(new Date(time)).append(" - ");
                    output.append(tag).append(" - ");
                    output.append(content).append("\n");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "sendLog: error reading log entries", e);
                // If reading fails, nothing is written and no chooser opens.
                return;
            }
            String data = output.toString();

            // now write to file
            String logDir = context.getFilesDir().getPath() + "/logs_export";
            File dir = new File(logDir);
            dir.mkdirs();
            String filePath = logDir + "/log.txt";
            File txtFile = new File(filePath);
            File writtenFile = null;
            try {
                // FileOutputStream truncates the file, so each export replaces the previous
                // log.txt.
                txtFile.createNewFile();
                try (FileOutputStream fileOut = new FileOutputStream(txtFile);
                     OutputStreamWriter outputWriter = new OutputStreamWriter(fileOut)) {
                    outputWriter.append(data);
                }
                writtenFile = txtFile;
            } catch (Exception e) {
                // writtenFile stays null, so the chooser gets the report as EXTRA_TEXT instead of
                // an attachment.
                DebugLogger.e("Exception", "File write failed", e);
            }
            final File finalFile = writtenFile;
            uiHandler.post(() -> {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    if (TextUtils.isEmpty(toAddress)) {
                        emailIntent.setData(Uri.parse("mailto:"));
                    } else {
                        emailIntent.setData(Uri.fromParts("mailto", toAddress, null));
                    }
                    Intent i = new Intent(Intent.ACTION_SEND);
                    if (!TextUtils.isEmpty(toAddress)) {
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{toAddress});
                    }
                    i.putExtra(Intent.EXTRA_SUBJECT, "debug log for at " + new Date());
                    if (finalFile != null) {
                        // providerName must match a FileProvider authority whose paths cover the
                        // files directory; otherwise getUriForFile throws
                        // IllegalArgumentException.
                        Uri uri = FileProvider.getUriForFile(context, providerName, finalFile);
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        i.putExtra(Intent.EXTRA_TEXT, data);
                    }
                    // The ACTION_SENDTO mailto selector limits the chooser to email apps, while
                    // the ACTION_SEND intent still carries the subject, recipient and attachment.
                    i.setSelector(emailIntent);
                    context.startActivity(Intent.createChooser(i, chooserTitle));
            });
        });
    }

    /**
     * Sets Crashlytics custom keys for build properties and external storage paths on a new,
     * unjoined thread, so the caller does not wait.
     */
    public static void reportDeviceInfo(Context context) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

                firebaseCrashlytics.setCustomKey("BOARD", android.os.Build.BOARD);
                firebaseCrashlytics.setCustomKey("BOOTLOADER", android.os.Build.BOOTLOADER);
                firebaseCrashlytics.setCustomKey("BRAND", android.os.Build.BRAND);
                firebaseCrashlytics.setCustomKey("DEVICE", android.os.Build.DEVICE);
                firebaseCrashlytics.setCustomKey("DISPLAY", android.os.Build.DISPLAY);
                firebaseCrashlytics.setCustomKey("FINGERPRINT", android.os.Build.FINGERPRINT);
                firebaseCrashlytics.setCustomKey("HARDWARE", android.os.Build.HARDWARE);
                firebaseCrashlytics.setCustomKey("HOST", android.os.Build.HOST);
                firebaseCrashlytics.setCustomKey("ID", android.os.Build.ID);
                firebaseCrashlytics.setCustomKey("MANUFACTURER", android.os.Build.MANUFACTURER);
                firebaseCrashlytics.setCustomKey("MODEL", android.os.Build.MODEL);
                firebaseCrashlytics.setCustomKey("PRODUCT", android.os.Build.PRODUCT);
                firebaseCrashlytics.setCustomKey("Android Version", Build.VERSION.SDK_INT);
                int i = 0;
                // Null entries, for volumes that are not available, are skipped and i counts only
                // the rest, so the keys run extern0, extern1 and so on without gaps.
                for (File f : context.getExternalFilesDirs(Environment.DIRECTORY_PODCASTS)) {
                    if (f != null) {
                        firebaseCrashlytics.setCustomKey("extern" + i, f.getAbsolutePath());
                        i++;
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Each level wrapper returns log()'s result: android.util.Log's return value, or 0 when output
     * is suppressed.
     */
    public static int d(String tag, String msg) {
        return log(TYPE_DEBUG, tag, msg, null);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return log(TYPE_DEBUG, tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return log(TYPE_INFO, tag, msg, null);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return log(TYPE_INFO, tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return log(TYPE_WARNING, tag, msg, null);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return log(TYPE_WARNING, tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return log(TYPE_ERROR, tag, msg, null);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return log(TYPE_ERROR, tag, msg, tr);
    }

    /**
     * These aliases forward to the short-named methods without change.
     */
    public static int debug(String tag, String msg) {
        return d(tag, msg);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return d(tag, msg, tr);
    }

    public static int warn(String tag, String msg) {
        return w(tag, msg);
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return w(tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        return e(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return e(tag, msg, tr);
    }

    /**
     * Same as e(tag, msg, tr).
     */
    public static int logException(String tag, String msg, Throwable tr) {
        return e(tag, msg, tr);
    }


    /**
     * This static method should be the only consistent place which persists log data,
     * for all loggers.
     *
     * @param level   - Integer - a data logging level as defined above
     * @param tag     - String - log output tag.
     * @param msg     - String - message string
     * @param t       - Throwable - optional, a throwable whose stack trace will be logged
     * @return - integer - the result from the android log method called to output log data
     */
    public static synchronized int log(int level, String tag, String msg, Throwable t) {
        // create a final data string that appends the message and stack trace,
        // if there is one
        String stackTrace = null;
        // The stack trace is built once and reused for the stored data and the console output.
        if (t != null) {
            stackTrace = throwableToString(t);
        }
        final String data;
        if (t == null) {
            data = msg;
        } else {
            data = msg + " : " + stackTrace;
        }
        long now = System.currentTimeMillis();
        // Keeps ids strictly increasing; for example, three calls in the same millisecond 5000 get
        // 5000, 5001 and 5002, and a clock moving backwards still continues from lastLogTime + 1.
        if (now <= lastLogTime) {
            now = lastLogTime + 1; // force unique timestamp
        }
        lastLogTime = now;
        // now write to database
        String logData = timestampFormat.format(new Date()) + ": " + data;
        // Every entry is queued for storage; counting and upload scheduling happen only while
        // configured.
        enqueueLog(tag, logData, now);
        if(DebugLogger.isConfigured()) {
            errorCount++;
            scheduleUpload();
        }

        FirebaseCrashlytics firebaseCrashlytics = null;
        // Mirrors entries to Crashlytics only while userId is set; the line begins with the
        // numeric level, for example "0 tag: ...".
        if (userId != null) {
            firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            String logMsg = level + " " + tag + ": " + logData;

            firebaseCrashlytics.log(logMsg);
        }

        // call default android logger
        switch (level) {
            case TYPE_ERROR:
                if (t == null) {
                    // Without a throwable, a synthetic exception records where the error was
                    // logged; the top two frames, log() and its direct caller, are cut so the
                    // trace starts closer to the logging code.
                    Throwable exception = new Exception(msg);
                    StackTraceElement[] elements = exception.getStackTrace();
                    if (elements.length > 2) {
                        // trim two methods off stack trace
                        StackTraceElement[] newTrace = Arrays.copyOfRange(elements, 2, elements.length);
                        exception.setStackTrace(newTrace);
                    }
                    if (firebaseCrashlytics != null) {
                        firebaseCrashlytics.recordException(exception);
                    }
                } else if (firebaseCrashlytics != null) {
                    firebaseCrashlytics.recordException(new Exception(msg, t));
                }
                if(t != null) {
                    // Errors always reach android.util.Log, whatever the value of enabled.
                    msg += " : " + stackTrace;
                }
                return Log.e(tag, msg);
            // Every other level is echoed only while enabled is true; otherwise it breaks out and
            // returns 0.
            case TYPE_VERBOSE:
                if(enabled) {
                    if(t != null) {
                        msg += " : " + stackTrace;
                    }
                    return Log.v(tag, msg);
                }
                break;
            case TYPE_DEBUG:
                if(enabled) {
                    if(t != null) {
                        msg += " : " + stackTrace;
                    }
                    return Log.d(tag, msg);
                }
                break;
            case TYPE_INFO:
                if(enabled) {
                    if(t != null) {
                        msg += " : " + stackTrace;
                    }
                    return Log.i(tag, msg);
                }
                break;
            case TYPE_WARNING:
                if(enabled) {
                    if(t != null) {
                        msg += " : " + stackTrace;
                    }
                    return Log.w(tag, msg);
                }
                break;
        }
        // Reached when output is suppressed or the level matches no case.
        return 0;
    }

    /**
     * The queue is changed only on the main thread; calls from other threads are re-posted in the
     * order they arrive.
     */
    public static synchronized void enqueueLog(final String tag, final String logData, final long id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(() -> enqueueLog(tag, logData, id));
            return;
        }
        final LogEntry entry = new LogEntry(id, tag, logData);
        pendingQueue.add(entry);

        // Flushing on logExecutor keeps database writes off the main thread.
        if (pendingQueue.size() > LOG_BUFFER_SIZE) {
            logExecutor.execute(DebugLogger::flushPendingLogs);
        }
    }

    /**
     * Captures the full printStackTrace output, including any causes.
     */
    public static String throwableToString(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        t.printStackTrace(pw);
        return writer.toString();
    }

    public static void printStackTrace(StackTraceElement[] elements, PrintWriter writer) {
        for (StackTraceElement element : elements) {
            writer.println(element);
        }
    }

    public static String stackTraceToString(StackTraceElement[] elements) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        printStackTrace(elements, pw);
        return writer.toString();
    }

    /**
     * Logs the current thread's stack at debug level, with message used as the tag and the stack
     * as the text.
     */
    public static void logStackTrace(final String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String s = stackTraceToString(stackTrace);
        DebugLogger.d(message, s);
    }

    /**
     * One stored row, as written by flushPendingLogs and returned by readLogEntries.
     */
    public static class LogEntry {
        public final long timestamp;
        public final String tag;
        public final String data; // log line, as it would appear in the text log file. Includes timestamp, as text.

        /**
         * The id from log() is stored as timestamp, which is the log_time column.
         */
        public LogEntry(long id, String tag, String data) {
            this.timestamp = id;
            this.tag = tag;
            this.data = data;
        }
    }

    /**
     * Passes its second argument, given "debug_log" by initialize, straight to SQLiteHelperBase;
     * its onUpgrade only defers to the base.
     */
    public static class LogDatabaseHelper extends SQLiteHelperBase {

        public LogDatabaseHelper(Context context, String tableName, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, tableName, factory, version);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion) {
            super.onUpgrade(db, currentVersion, newVersion);
        }
    }
}
