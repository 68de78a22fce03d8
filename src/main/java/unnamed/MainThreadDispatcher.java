/*
 * Releases DecodeJob objects either at once on the calling thread or later through a main-looper
 * Handler, posting a message whenever the caller defers or a release started by dispatch is still
 * running.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadDispatcher {
    // Set while a job is being released directly, so nested calls get posted instead
    public boolean mRunning;
    public final Handler mHandler = new Handler(Looper.getMainLooper(), new MainThreadCallback());

    public static final class MainThreadCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Only message code 1, the code dispatch posts, is handled; returning false leaves
            // other codes to the Handler.
            boolean handled = message.what == 1;
            if (handled) {
                ((DecodeJob) message.obj).release();
            }
            return handled;
        }
    }

    public synchronized void dispatch(DecodeJob decodeJob, boolean deferred) {
        if (deferred || this.mRunning) {
            this.mHandler.obtainMessage(1, decodeJob).sendToTarget();
            return;
        }
        this.mRunning = true;
        decodeJob.release();
        this.mRunning = false;
    }
}
