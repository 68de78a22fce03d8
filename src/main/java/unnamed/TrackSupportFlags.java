/*
 * Declares a capability interface, plus static helpers that read and build an int bit field. The
 * helpers use the low three bits and separate masks for bits 3–4, 5, 6, 7–8 and 9–11.
 */
package unnamed;

public interface TrackSupportFlags {

    int getAdaptiveSupport();
    int getSupportLevel(androidx.media3.common.Format format) throws CapabilityQueryException;
    String getName();
    void release();
    int getTrackSupport();
    void setListener(Listener listener);

    interface Listener {
        void onEvent(RendererHandle renderer);
    }

    static int getTrackType(int supportFlags) {
        return supportFlags & 7;
    }

    static boolean isSupported(int supportFlags, boolean allowExceedsCapabilities) {
        int trackType = getTrackType(supportFlags);
        // Example: flags 132 give a low field of 4 and count as supported. A field of 3 counts
        // only when allowExceedsCapabilities is true.
        return trackType == 4 || (allowExceedsCapabilities && trackType == 3);
    }

    static int getFormatSupport(int flags) {
        return flags & 24;
    }

    static int getHardwareFlag(int flags) {
        return flags & 32;
    }

    static int getRoleFlags(int flags) {
        return flags & 384;
    }

    static int getFlagBit40(int flags) {
        return flags & 64;
    }

    static int getDecoderFlags(int flags) {
        return flags & 3584;
    }

    static int getBaseFlags(int flags) {
        return createFlagsWithDefaults(flags, 0, 0, 0);
    }

    static int combineSupportFlags(int part1, int part2, int part3, int part4, int part5, int part6) {
        return part1 | part2 | part3 | part4 | part5 | part6;
    }

    static int createFlags(int part1, int part2, int part3, int part4, int part5) {
        return combineSupportFlags(part1, part2, part3, part4, part5, 0);
    }

    /**
     * Always sets bit 7 (128) and leaves out part4, e.g. getBaseFlags(4) gives 4 | 128 = 132.
     */
    static int createFlagsWithDefaults(int part1, int part2, int part3, int part6) {
        return combineSupportFlags(part1, part2, part3, 0, 128, part6);
    }
}
