/*
 * Level-filtered logger over android.util.Log. Each method has a priority (error 1, warning 2,
 * info 3, debug 4, verbose 5) and writes only when the atomic level is at least that priority.
 * Messages are sent in chunks of at most 4000 characters through a ChunkLogAction bound to the
 * tag. Any throwable raised while logging is caught and dropped.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;

public final class TaggedLogger implements LogSink {
    public static final Companion Companion = new Companion(null);
    /**
     * A level of 0 or less silences every method, and 5 or more lets all of them through.
     */
    public final AtomicInteger level;

    public TaggedLogger(int i) {
        this.level = new AtomicInteger(i);
    }

    // Splits long messages into chunks of at most 4000 characters.
    public final void logChunked(String str, Function1 function1) {
        if (str.length() <= 4000) {
            function1.invoke(str);
            return;
        }
        // For example, a 9000-character message goes out as the ranges 0-4000, 4000-8000 and
        // 8000-9000.
        int i = 0;
        while (i < str.length()) {
            int min = Math.min(i + 4000, str.length());
            String substring = str.substring(i, min);
            function1.invoke(substring);
            i = min;
        }
    }

    @Override
    public void logError(String tag, String message) {
        log(1, tag, message, ErrorLogAction.INSTANCE);
    }

    @Override
    public void logDebug(String tag, String message) {
        log(4, tag, message, DebugLogAction.INSTANCE);
    }

    @Override
    public void logWarning(String tag, String message) {
        log(2, tag, message, WarnLogAction.INSTANCE);
    }

    @Override
    public void logInfo(String tag, String message) {
        log(3, tag, message, InfoLogAction.INSTANCE);
    }

    @Override
    public void logVerbose(String tag, String message) {
        log(5, tag, message, VerboseLogAction.INSTANCE);
    }

    @Override
    public void logThrowable(String tag, String message, Throwable th) {
        // A throwable skips chunking and goes to Log.e together with the exception whenever the
        // level is at least 1.
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            if (this.level.get() >= 1) {
                Log.e(tag, message, th);
            }
            Outcome.of(Unit.INSTANCE);
        } catch (Throwable th2) {
            Outcome.Companion companion2 = Outcome.COMPANION;
            Outcome.of(FailureFactory.createFailure(th2));
        }
    }

    public final void log(int i, String str, String str2, Function2 binaryInvokable) {
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            // For example, level 3 logs errors, warnings and info, and skips debug and verbose.
            if (this.level.get() >= i) {
                logChunked(str2, new ChunkLogAction(binaryInvokable, str));
            }
            Outcome.of(Unit.INSTANCE);
        } catch (Throwable th) {
            Outcome.Companion companion2 = Outcome.COMPANION;
            Outcome.of(FailureFactory.createFailure(th));
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
