/*
 * Contract for checking log entries and screenshots with an int result per check, recording stored
 * byte counts, stopping, and waiting on a Future of a Long.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.model.ScreenshotLog;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public interface StorageLimitsController {
    int checkLog(SRLogEntry log);

    int checkScreenshot(ScreenshotLog screenshot);

    void stop();

    void onLogStored(int bytes);

    void onScreenshotStored(long bytes);

    void awaitFuture(Future<Long> future) throws InterruptedException, ExecutionException;
}
