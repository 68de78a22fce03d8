/*
 * Holds a name and, from API level S on, a SessionIdHolder whose LogSessionId can be set once;
 * below that level session is null and both accessors throw NullPointerException through
 * checkNotNull. EMPTY and PRELOAD are shared instances, so their session IDs are shared by every
 * user.
 */
package unnamed;

import android.media.metrics.LogSessionId;
import android.os.Build;

import com.google.common.base.Preconditions;

public final class LogSessionHolder {
    public static final LogSessionHolder EMPTY = new LogSessionHolder("");
    public static final LogSessionHolder PRELOAD = new LogSessionHolder("preload");
    public final String name;
    public final SessionIdHolder session;

    public LogSessionHolder(String name) {
        this.name = name;
        // LogSessionId is only available from API 31 on.
        this.session = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new SessionIdHolder() : null;
    }

    public synchronized LogSessionId getLogSessionId() {
        return Preconditions.checkNotNull(this.session).logSessionId;
    }

    public synchronized void setLogSessionId(LogSessionId logSessionId) {
        Preconditions.checkNotNull(this.session).setLogSessionId(logSessionId);
    }

    public static final class SessionIdHolder {
        public LogSessionId logSessionId = LogSessionId.LOG_SESSION_ID_NONE;

        public void setLogSessionId(LogSessionId logSessionId) {
            // Setting is allowed only while the current ID is LOG_SESSION_ID_NONE; a second set
            // after a real ID throws IllegalStateException.
            Preconditions.checkState(this.logSessionId.equals(LogSessionId.LOG_SESSION_ID_NONE));
            this.logSessionId = logSessionId;
        }
    }
}
