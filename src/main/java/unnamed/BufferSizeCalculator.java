/*
 * Works out an audio output buffer size in bytes from a playback type, an encoding and stream
 * limits. calculateBufferSize calls bufferBytesForType, which sends type 0 to clampedBytes, type 1
 * to bitrateBytes and type 2 to encodedBytes. The chosen size is scaled by a deviation factor,
 * kept at least minBufferSize and rounded up to a multiple of channelCount. Tuning values start as
 * Builder field defaults and are copied once into final fields, so an instance never changes after
 * construction.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.math.IntMath;
import com.google.common.primitives.Ints;

import java.math.RoundingMode;

public class BufferSizeCalculator implements AudioOutput.BufferSizeProvider {
    public final int ac3Channels;
    public final int bitrate;
    public final int dtsHdChannels;
    public final int maxBytes;
    public final int minBytes;
    public final int multiplier;
    public final int pcmBytesPerSecond;

    /**
     * Mutable holder of the tuning values; build reads every field as it stands at that moment.
     */
    public static class Builder {
        public int minBytes = 250000;
        public int maxBytes = 750000;
        public int multiplier = 4;
        public int pcmBytesPerSecond = 250000;
        public int bitrate = 50000000;
        public int ac3Channels = 2;
        public int dtsHdChannels = 4;

        public static int access$getAc3Channels$p(Builder builder) {
            return builder.ac3Channels;
        }

        public static int access$getBitrate$p(Builder builder) {
            return builder.bitrate;
        }

        public static int access$getDtsHdChannels$p(Builder builder) {
            return builder.dtsHdChannels;
        }

        public static int access$getMaxBytes$p(Builder builder) {
            return builder.maxBytes;
        }

        public static int access$getMinBytes$p(Builder builder) {
            return builder.minBytes;
        }

        public static int access$getMultiplier$p(Builder builder) {
            return builder.multiplier;
        }

        public static int access$getPcmBytesPerSecond$p(Builder builder) {
            return builder.pcmBytesPerSecond;
        }

        public Builder() {
        }

        public BufferSizeCalculator build() {
            return new BufferSizeCalculator(this);
        }
    }

    public BufferSizeCalculator(Builder builder) {
        this.minBytes = Builder.access$getMinBytes$p(builder);
        this.maxBytes = Builder.access$getMaxBytes$p(builder);
        this.multiplier = Builder.access$getMultiplier$p(builder);
        this.pcmBytesPerSecond = Builder.access$getPcmBytesPerSecond$p(builder);
        this.bitrate = Builder.access$getBitrate$p(builder);
        this.ac3Channels = Builder.access$getAc3Channels$p(builder);
        this.dtsHdChannels = Builder.access$getDtsHdChannels$p(builder);
    }

    /**
     * Dispatches on type: 0 sizes from the minimum buffer and duration, 1 from the configured
     * bitrate, and 2 from a per-second figure and the stream bitrate; any other type calls
     * Unreachable.fail and yields 0 if that returns.
     */
    public int bufferBytesForType(int minBufferSize, int encoding, int type, int channelCount, int maxDurationUs, int maxBitrate) {
        if (type == 0) {
            return clampedBytes(minBufferSize, maxDurationUs, channelCount);
        }
        if (type != 1) {
            if (type != 2) {
                Unreachable.fail();
                return 0;
            }
            return encodedBytes(encoding, maxBitrate);
        }
        return bitrateBytes(encoding);
    }

    /**
     * Multiplies in long arithmetic and divides by one million: the default 50000000 with a
     * bytesPerFrame result of 8 gives 400. A result beyond int range makes Ints.checkedCast throw
     * IllegalArgumentException.
     */
    public int bitrateBytes(int encoding) {
        int bytesPerFrame = bytesPerFrame(encoding);
        return Ints.checkedCast((((long) this.bitrate) * ((long) bytesPerFrame)) / 1000000L);
    }

    /**
     * Throws IllegalStateException when StreamReadUtil.getBitrateForProfile returns -2147483647,
     * so callers never multiply by that value.
     */
    public static int bytesPerFrame(int encoding) {
        int rate = StreamReadUtil.getBitrateForProfile(encoding);
        Preconditions.checkState(rate != -2147483647);
        return rate;
    }

    /**
     * Passes minBufferSize * multiplier to Assertions.clamp, with minBytes and maxBytes each
     * scaled by maxDurationUs and channelCount as the bounds; the first product is plain int
     * arithmetic.
     */
    public int clampedBytes(int minBufferSize, int maxDurationUs, int channelCount) {
        return Assertions.clamp(minBufferSize * this.multiplier, scaleBytes(this.minBytes, maxDurationUs, channelCount), scaleBytes(this.maxBytes, maxDurationUs, channelCount));
    }

    /**
     * Encoding 5 multiplies the per-second figure by ac3Channels and encoding 8 by dtsHdChannels;
     * other encodings leave it unscaled.
     */
    public int encodedBytes(int encoding, int maxBitrate) {
        int bytesPerSecond = this.pcmBytesPerSecond;
        if (encoding == 5) {
            bytesPerSecond *= this.ac3Channels;
        } else if (encoding == 8) {
            bytesPerSecond *= this.dtsHdChannels;
        }
        // A maxBitrate of -1 falls back to bytesPerFrame; any other value is divided by 8,
        // rounding up, so 1001 becomes 126. With the defaults, encoding 5 and maxBitrate 8000:
        // 250000 * 2 = 500000, times 1000, divided by one million gives 500.
        return Ints.checkedCast((((long) bytesPerSecond) * ((long) (maxBitrate != -1 ? IntMath.divide(maxBitrate, 8, RoundingMode.CEILING) : bytesPerFrame(encoding)))) / 1000000L);
    }

    /**
     * Casting amount first makes the whole product long, so it does not wrap: 250000, 1000000 and
     * 2 give 500000. Ints.checkedCast throws if the quotient leaves int range.
     */
    public static int scaleBytes(int amount, int rate, int size) {
        return Ints.checkedCast((long) amount * rate * size / 1000000L);
    }

    /**
     * Applies maxDeviationFactor to the type-specific size and truncates it to int, never going
     * below minBufferSize before rounding.
     */
    @Override
    public int calculateBufferSize(int minBufferSize, int encoding, int type, int channelCount, int maxDurationUs, int maxBitrate, double maxDeviationFactor) {
        int maximumValue = Math.max(minBufferSize, (int) (maxDeviationFactor * ((double) bufferBytesForType(minBufferSize, encoding, type, channelCount, maxDurationUs, maxBitrate))));
        // Rounds up to whole channelCount units: 1001 with 4 channels gives (1001 + 3) / 4 * 4 =
        // 1004. A channelCount of 0 throws ArithmeticException.
        return ((maximumValue + channelCount) - 1) / channelCount * channelCount;
    }
}
