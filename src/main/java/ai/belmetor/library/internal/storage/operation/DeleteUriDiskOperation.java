/*
 * Deletes the local file named by a URI's path and reports the outcome as a boolean, either on the
 * calling thread or on a task posted through PoolProvider.postIOTask.
 */
package ai.belmetor.library.internal.storage.operation;

import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.net.Uri;

import java.io.File;

public class DeleteUriDiskOperation implements DiskOperation<Boolean, Void> {

    private final Uri uri;

    public DeleteUriDiskOperation(Uri uri) {
        this.uri = uri;
    }

    @Override
    public synchronized Boolean execute(Void param) {
        try {
            return delete();
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while deleting ANR state file", e);
            return false;
        }
    }

    private boolean delete() {
        // A null URI or path gives false without touching the disk. File.delete also returns false
        // when the file is absent or cannot be removed.
        return uri != null && uri.getPath() != null && new File(uri.getPath()).delete();
    }

    @Override
    public void executeAsync(Void param, DiskOperationCallback<Boolean> resultCallback) {
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean response = delete();

                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                } catch (Throwable t) {

                    if (resultCallback != null) {
                        // Unlike execute, failures reach the callback instead of becoming false.
                        // With a null callback they are silently dropped.
                        resultCallback.onFailure(t);
                    }
                }
            }
        });
    }
}
