/*
 * Holds seven audio attribute values and turns them into a platform AudioAttributes on first
 * request, caching the result in audioAttributes. Builder supplies defaults and creates instances,
 * and DEFAULT is one built with no changes. getAudioAttributes applies the newer values through
 * Api29 and Api32 only when the running SDK level allows them, and resolveStreamType derives a
 * legacy stream type from the built object. equals and hashCode compare only the seven values,
 * never the cached object.
 */
package unnamed;

import android.media.AudioAttributes;
import android.os.Build;

public final class AudioAttributesWrapper {

    /**
     * Built from the Builder defaults: usage 1, capture policy 1, haptic channels muted, and every
     * other value zero or false.
     */
    public static final AudioAttributesWrapper DEFAULT = new Builder().build();
    public static final String KEY_CONTENT_TYPE = ho8.B0(0);
    public static final String KEY_FLAGS = ho8.B0(1);
    public static final String KEY_USAGE = ho8.B0(2);
    public static final String KEY_ALLOWED_CAPTURE_POLICY = ho8.B0(3);
    public static final String KEY_SPATIALIZATION_BEHAVIOR = ho8.B0(4);
    public static final String KEY_SPATIALIZED = ho8.B0(5);
    public static final String KEY_HAPTIC_CHANNELS_MUTED = ho8.B0(6);

    /**
     * Filled on the first getAudioAttributes call; it is public and not final, so any non-null
     * value it holds is returned without rebuilding.
     */
    public AudioAttributes audioAttributes;
    public final int contentType;
    public final int flags;
    public final int usage;
    public final int allowedCapturePolicy;
    public final int spatializationBehavior;
    public final boolean spatialized;
    public final boolean hapticChannelsMuted;

    public AudioAttributesWrapper(int contentType, int flags, int usage, int allowedCapturePolicy,
            int spatializationBehavior, boolean spatialized, boolean hapticChannelsMuted) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
        this.allowedCapturePolicy = allowedCapturePolicy;
        this.spatializationBehavior = spatializationBehavior;
        this.spatialized = spatialized;
        this.hapticChannelsMuted = hapticChannelsMuted;
    }

    /**
     * Builds once and then reuses the result. Content type, flags and usage are always set; from
     * SDK 29 the capture policy and haptic muting are added, and from SDK 32 the spatialization
     * values, so on older devices those fields are left out of the built object.
     */
    public AudioAttributes getAudioAttributes() {
        AudioAttributes attributes = this.audioAttributes;
        if (attributes == null) {
            AudioAttributes.Builder builder = new AudioAttributes.Builder().setContentType(contentType)
                    .setFlags(flags).setUsage(usage);
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 29) {
                Api29.setAllowedCapturePolicy(builder, allowedCapturePolicy);
                Api29.setHapticChannelsMuted(builder, hapticChannelsMuted);
            }
            if (sdkInt >= 32) {
                Api32.setSpatializationBehavior(builder, spatializationBehavior);
                Api32.setIsContentSpatialized(builder, spatialized);
            }
            attributes = builder.build();
            this.audioAttributes = attributes;
        }
        return attributes;
    }

    /** Falls back to stream type 3 (music) when no volume control stream can be resolved. */
    public final int resolveStreamType() {
        int volumeControlStream;
        // The try also covers building the attributes, so a RuntimeException from either step
        // yields 3 instead of propagating.
        try {
            volumeControlStream = getAudioAttributes().getVolumeControlStream();
        } catch (RuntimeException e) {
            return 3;
        }
        // Integer.MIN_VALUE is treated as no usable stream and gets the same fallback.
        if (volumeControlStream == Integer.MIN_VALUE) {
            return 3;
        }
        return volumeControlStream;
    }

    public int getStreamType() {
        return resolveStreamType();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class otherClass = o.getClass();
            // Exact class comparison rather than instanceof, so only objects of this same class
            // can be equal.
            if (AudioAttributesWrapper.class == otherClass) {
                AudioAttributesWrapper other = (AudioAttributesWrapper) o;
                // The cached audioAttributes is ignored, so a wrapper that has built its platform
                // object equals one that has not.
                if (contentType == other.contentType && flags == other.flags && usage == other.usage
                        && allowedCapturePolicy == other.allowedCapturePolicy
                        && spatializationBehavior == other.spatializationBehavior
                        && spatialized == other.spatialized
                        && hapticChannelsMuted == other.hapticChannelsMuted) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 527 (17 times 31) and folds in the same seven values as equals with multiplier
        // 31, booleans counting as 1 or 0; int overflow just wraps.
        return ((((((527 + contentType) * 31 + flags) * 31 + usage) * 31 + allowedCapturePolicy) * 31
                + spatializationBehavior) * 31 + (spatialized ? 1 : 0)) * 31 + (hapticChannelsMuted ? 1 : 0);
    }

    /**
     * Only content type and usage have setters; the other fields are public and can be assigned
     * directly before build.
     */
    public static final class Builder {
        public int contentType = 0;
        public int flags = 0;
        public int usage = 1;
        public int allowedCapturePolicy = 1;
        public int spatializationBehavior = 0;
        public boolean spatialized = false;
        public boolean hapticChannelsMuted = true;

        public AudioAttributesWrapper build() {
            return new AudioAttributesWrapper(
                    contentType,
                    flags,
                    usage,
                    allowedCapturePolicy,
                    spatializationBehavior,
                    spatialized,
                    hapticChannelsMuted);
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setUsage(int usage) {
            this.usage = usage;
            return this;
        }
    }

    /**
     * getAudioAttributes calls these only on SDK 29 or higher; any other caller needs the same
     * version check.
     */
    public abstract static class Api29 {
        /**
         * Forwards through applyHapticChannelsMuted instead of calling the builder itself.
         */
        public static void setHapticChannelsMuted(AudioAttributes.Builder builder, boolean muted) {
            applyHapticChannelsMuted(builder, muted);
        }

        public static void setAllowedCapturePolicy(AudioAttributes.Builder builder, int policy) {
            builder.setAllowedCapturePolicy(policy);
        }

        public static void applyHapticChannelsMuted(AudioAttributes.Builder builder, boolean muted) {
            builder.setHapticChannelsMuted(muted);
        }
    }

    /**
     * getAudioAttributes calls these only on SDK 32 or higher.
     */
    public abstract static class Api32 {
        public static void setIsContentSpatialized(AudioAttributes.Builder builder, boolean spatialized) {
            builder.setIsContentSpatialized(spatialized);
        }

        public static void setSpatializationBehavior(AudioAttributes.Builder builder, int behavior) {
            builder.setSpatializationBehavior(behavior);
        }
    }
}
