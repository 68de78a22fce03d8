/*
 * Moves a directory tree from sourcePath to destPath on a new thread by checking free space,
 * copying, then emptying the source. Every outcome is posted to handler, so the success and error
 * callbacks run on the thread whose Looper the task was built on, never on the worker. Each posted
 * callback first checks isCancelled and, when not cancelled, calls finish after the callback.
 */
package unnamed;

import android.os.Handler;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class CopyPodcastsTask extends Callbacks {

    public final String sourcePath;
    public final String destPath;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the task must be created on
     * a thread that has one.
     */
    public final Handler handler = new Handler();

    public CopyPodcastsTask(String sourcePath, String destPath) {
        super("copy_podcasts");
        this.sourcePath = sourcePath;
        this.destPath = destPath;
    }

    @Override
    public void execute(final SuccessCallback successCallback, final ErrorCallback errorCallback) {
        // Copy on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A task cancelled before the thread starts exits without touching any file or
                // calling either callback.
                if (isCancelled()) {
                    return;
                }
                try {
                    // Check that we have enough space
                    long sourceSize = FileUtils.sizeOfDirectory(new File(sourcePath));
                    long destSpaceAvailable = new File(destPath).getUsableSpace();

                    // Both sizes are in bytes. Example: a 500 MB source with 300 MB usable at the
                    // destination fails here with available 300 MB and required 500 MB, and
                    // nothing is copied.
                    if (sourceSize > destSpaceAvailable) {
                        notifyError(new InsufficientSpaceException(
                                destSpaceAvailable, sourceSize), errorCallback);
                        return;
                    }
                    // The third argument keeps the copied files' last-modified dates. Any failure
                    // here, including a partial copy, becomes a CopyException, and the source is
                    // left as it was.
                    FileUtils.copyDirectory(new File(sourcePath),
                            new File(destPath), true);
                } catch (Exception e) {
                    notifyError(new CopyException("Couldn't copy files", e), errorCallback);
                    return;
                }

                // Clean up the source files
                try {
                    // Runs only after the whole copy succeeded. It deletes the contents of the
                    // source directory but keeps the directory itself.
                    FileUtils.cleanDirectory(new File(sourcePath));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isCancelled()) {
                                return;
                            }
                            if (successCallback != null) {
                                // Success carries no result value.
                                successCallback.onSuccess(null);
                            }
                            finish();
                        }
                    });
                } catch (Exception e) {
                    notifyError(new CleanupException(
                            "Couldn't clean up file from source directory", e), errorCallback);
                    return;
                }
            }
        }).start();
    }

    /**
     * Serves all three failure kinds. The posted runnable drops the error if the task was
     * cancelled in the meantime.
     */
    public final void notifyError(final Exception error, final ErrorCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    return;
                }
                if (callback != null) {
                    callback.onError(error);
                }
                finish();
            }
        });
    }

    public static class InsufficientSpaceException extends RuntimeException {
        public final long availableSpace;
        public final long requiredSpace;

        public InsufficientSpaceException(long availableSpace, long requiredSpace) {
            super("Not enough available disk space. Available: " + availableSpace + ", required: " + requiredSpace);
            this.availableSpace = availableSpace;
            this.requiredSpace = requiredSpace;
        }

        public long getAvailableSpace() {
            return availableSpace;
        }

        public long getRequiredSpace() {
            return requiredSpace;
        }
    }

    public static class CopyException extends RuntimeException {
        public CopyException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class CleanupException extends RuntimeException {
        public CleanupException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
