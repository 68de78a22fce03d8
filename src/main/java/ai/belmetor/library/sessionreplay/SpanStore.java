package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.model.ScreenshotLog;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public interface SpanStore {
    int insertSpan(SRLogEntry sRLogEntry);

    int insertSpanEvents(ScreenshotLog screenshotLog);

    void deleteAll();

    void deleteSpan(int i);

    void deleteOlderThan(long j);

    /**
     * Declares both checked exceptions, so callers must handle interruption and a failed future.
     */
    void awaitFuture(Future<Long> future) throws InterruptedException, ExecutionException;
}
