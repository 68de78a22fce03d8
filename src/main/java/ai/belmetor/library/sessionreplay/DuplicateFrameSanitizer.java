package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.sessionreplay.bitmap.hasher.BitmapHasher;
import ai.belmetor.library.sessionreplay.bitmap.hasher.HashComparator;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations2;
import ai.belmetor.library.sessionreplay.model.ScreenshotLog;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Sanitizer that removes duplicate frames
 */
public final class DuplicateFrameSanitizer implements Sanitizer {

    /**
     * Reference hash for comparison; null until the first frame is hashed. Because it keeps state
     * across calls, one instance should see a single frame stream in order.
     */
    private byte[] previousHash;
    private final SessionReplayConfigurations2 configurations;
    private final BitmapHasher bitmapHasher;

    @Override
    public Object sanitize(Object o) {
        return sanitize((ScreenshotLog) o);
    }

    public DuplicateFrameSanitizer(SessionReplayConfigurations2 configurations, BitmapHasher bitmapHasher) {
        this.configurations = configurations;
        this.bitmapHasher = bitmapHasher;
    }

    public ScreenshotLog sanitize(ScreenshotLog screenshotLog) {
        Bitmap screenshot = screenshotLog.getScreenshot();
        // Secure-flagged logs are returned unchanged before any bitmap or hash check, so they pass
        // even with a null bitmap.
        if (screenshotLog.isFlagSecure()) {
            BelmetorSDKLogger.d("ACME-SR", "Secure screen without bitmap \u2013 skipping.");
            return screenshotLog;
        } else if (screenshot == null) {
            // A log with a null bitmap is kept only when its sequence number is 1. Any other
            // null-bitmap log is dropped by returning null.
            if (screenshotLog.getSequenceNumber() != 1) {
                BelmetorSDKLogger.d("ACME-SR", String.format("Screenshot log ignored: log with null bitmap. Log source=%d", Arrays.copyOf(new Object[]{screenshotLog.getSequenceNumber()}, 1)));
                return null;
            }
        } else if (isDuplicateFrame(screenshotLog)) {
            BelmetorSDKLogger.d("ACME-SR", String.format("Duplicate frame dropped for source:Log source=%d", Arrays.copyOf(new Object[]{screenshotLog.getSequenceNumber()}, 1)));
            return null;
        }
        return screenshotLog;
    }

    /**
     * Returns true if the current frame should be dropped as a duplicate.
     * <p>
     * A frame is never dropped when dHash detection is disabled or there is no previous hash to compare.
     * A frame is dropped when the Hamming distance to the {@code previousHash} is
     * ≤ {@code duplicatesHammingDistance}.
     * <p>
     * If hashing fails we log a warning and keep the frame.
     */
    private boolean isDuplicateFrame(ScreenshotLog screenshotLog) {
        if (!configurations.isScreenshotsDhashEnabled2()) return false;

        final Bitmap bitmap = screenshotLog.getScreenshot();
        if (bitmap == null) return false;

        final byte[] hash = bitmapHasher.hash(bitmap);

        if (hash == null) {
            BelmetorSDKLogger.w("ACME-SR", "Failed to hash bitmap. Skipping duplicate detection and keeping bitmap as-is.");
            return false;
        }

        // Frames that are not eligible for comparison only refresh the reference hash
        final boolean canCompare = DuplicateFrameRules.canDeduplicate(screenshotLog);
        if (!canCompare) {
            previousHash = hash;
            return false;
        }

        final Integer dist = previousHash == null ? null : HashComparator.hammingDistance(previousHash, hash);
        // A negative distance counts as not a duplicate. With a threshold of 2, distance 2 is
        // dropped and distance 3 is kept.
        final boolean isDuplicate = dist != null && dist >= 0 && dist <= configurations.getDuplicatesHammingDistance2();

        // Dropped frames never move the reference, so slow drift is still measured against the
        // last kept frame.
        if (!isDuplicate) previousHash = hash;
        return isDuplicate;
    }
}
