/*
 * Keeps image files in a "chapimg" folder under the app cache directory and removes files there
 * that are older than three days. The cleanup and every write run one at a time on a single
 * background thread (txc). pendingCount counts writes that have been queued but not finished. It
 * is raised by saveImage and lowered on the main thread through mainHandler, and runWhenIdle holds
 * tasks in pendingTasks until that count is back to zero.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

public class ChapterImageCache {
    private static final String SLASH = "/";

    public final Context appContext;
    public final ExecutorService txc;
    public static ChapterImageCache instance = null;
    public final Handler mainHandler;
    public int pendingCount = 0;
    public final List<Runnable> pendingTasks = new ArrayList<>();

    public ChapterImageCache(Context context) {
        txc = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        appContext = context.getApplicationContext();
    }

    public static synchronized ChapterImageCache getInstance(Context context) {
        if(instance == null) {
            instance = new ChapterImageCache(context);
            // The first call to getInstance queues a sweep of old files. Later calls reuse the
            // same object, and the context they pass is ignored.
            instance.scheduleCleanup();
        }
        return instance;
    }

    public void scheduleCleanup() {
        txc.execute(this::deleteStaleFiles);
    }

    @WorkerThread
    public final void deleteStaleFiles() {
        File dir = new File(appContext.getCacheDir(), "chapimg");
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, so a cache with
        // no folder yet is skipped quietly.
        if(files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for(File file : files) {
            // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which is three days. Only regular files
            // whose last change is older than that are deleted; subfolders are left alone.
            if(file.isFile() && (now - file.lastModified() > 3 * 24 * 60 * 60 * 1000l)) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    public String buildImagePath(String imageId, String mimeType) {
        // Only the two JPEG MIME types map to ".jpg"; anything else, null included, gets ".png".
        // For example, id "42" with "image/jpg" becomes <cacheDir>/chapimg/img_42.jpg.
        String ext =  ("image/jpeg".equals(mimeType) || "image/jpg".equals(mimeType)) ? ".jpg" : ".png";
        return appContext.getCacheDir().getPath() + SLASH + "chapimg" + SLASH + "img_" + imageId + ext;
    }

    /**
     * Runs on the main thread. When the last outstanding write finishes, the deferred tasks run in
     * the order they were added, and then the list is cleared.
     */
    public final void onTaskFinished() {
        mainHandler.post(() -> {
            pendingCount--;
            if(pendingCount == 0) {
                for(Runnable r : pendingTasks) {
                    r.run();
                }
                pendingTasks.clear();
            }
        });
    }

    public void saveImage(String imageId, String mimeType, byte[] imageData) {
        // The count is raised before the write is queued, so a runWhenIdle call made right after
        // this one waits for the write.
        pendingCount++;
        String path = buildImagePath(imageId, mimeType);
        txc.execute(() -> {
            File outFile = new File(path);

            // Skip writing if a file of the same size is already there.
            if(outFile.exists() && outFile.length() == imageData.length) {
                // The skip still reports completion, so pendingCount stays balanced with the
                // increment in saveImage.
                onTaskFinished();
                return;
            }

            try {
                FileUtils.writeByteArrayToFile(outFile, imageData);
            } catch (IOException e) {
                DebugLogger.error("AppKitchenSink","Unable to save chapter image file imageId: " + imageId, e);
            }
            // A failed write is only logged and still counts as finished, so deferred tasks are
            // not held back by errors.
            onTaskFinished();
        });
    }

    public void runWhenIdle(Runnable task) {
        // With no writes pending, the task runs at once on the caller's thread; otherwise it runs
        // later on the main thread.
        if (pendingCount == 0) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }
}
