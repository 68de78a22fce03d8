/*
 * Decides whether a span of text reads right to left. Each heuristic pairs an estimator with a
 * fallback direction. The estimator scans characters and returns 0 for RTL, 1 for LTR or 2 for
 * unknown, and the fallback is used when the estimator is null or returns 2. The FIRST_STRONG
 * variants stop at the first strongly directional character, LTR uses an any-strong scan, and the
 * ANY and LOCALE heuristics never scan. isRtl checks the range before any estimator runs.
 */
package unnamed;

import java.util.Locale;

/**
 * Constant {@link RtlDetector} heuristics for deciding the direction of text, together with
 * the helpers used to build them.
 */
public abstract class BidiHeuristics {

    public static final RtlDetector FIRST_STRONG_LTR =
            new FixedHeuristic(FirstStrongEstimator.INSTANCE, /* rtl= */ false);

    public static final RtlDetector FIRST_STRONG_RTL =
            new FixedHeuristic(FirstStrongEstimator.INSTANCE, /* rtl= */ true);

    /**
     * With a null estimator, isRtl returns the fixed direction after the range check and never
     * reads the text.
     */
    public static final RtlDetector ANY_LTR =
            new FixedHeuristic(/* directionalityEstimator= */ null, /* rtl= */ false);

    public static final RtlDetector ANY_RTL =
            new FixedHeuristic(/* directionalityEstimator= */ null, /* rtl= */ true);

    /**
     * Reports RTL as soon as any strongly RTL character appears in the range; text with only LTR
     * characters, or with no strong characters, gives false.
     */
    public static final RtlDetector LTR =
            new FixedHeuristic(AnyStrongEstimator.RTL_INSTANCE, /* rtl= */ false);

    /**
     * Has no estimator, so the answer depends only on the default locale and never on the text.
     */
    public static final RtlDetector LOCALE = LocaleHeuristic.INSTANCE;

    /**
     * Estimates the directionality of a range of text: 0 for RTL, 1 for LTR and 2 when it
     * cannot be determined.
     */
    public interface DirectionalityEstimator {
        int estimate(CharSequence charSequence, int start, int length);
    }

    public static class FirstStrongEstimator implements DirectionalityEstimator {

        public static final FirstStrongEstimator INSTANCE = new FirstStrongEstimator();

        @Override
        public int estimate(CharSequence charSequence, int start, int length) {
            int end = start + length;
            int result = 2;
            // Stops at the first character that maps to 0 or 1, e.g. "12ab": the digits map to 2,
            // then 'a' maps to 1, giving LTR.
            for (int i = start; i < end && result == 2; i++) {
                result = mapStrongDirectionality(Character.getDirectionality(charSequence.charAt(i)));
            }
            return result;
        }
    }

    public abstract static class BaseHeuristic implements RtlDetector {

        public final DirectionalityEstimator estimator;

        public BaseHeuristic(DirectionalityEstimator directionalityEstimator) {
            this.estimator = directionalityEstimator;
        }

        public abstract boolean defaultRtl();

        @Override
        public boolean isRtl(CharSequence str, int start, int count) {
            // Written as length - count < start so that start + count cannot overflow, e.g. length
            // 5, start 3, count 3 gives 2 < 3 and is rejected; if ArgumentChecks.fail() returns,
            // the answer is false.
            if (str == null || start < 0 || count < 0 || str.length() - count < start) {
                ArgumentChecks.fail();
                return false;
            }
            if (estimator == null) {
                return defaultRtl();
            }
            return evaluate(str, start, count);
        }

        /**
         * Only reached with a non-null estimator; any code other than 0 or 1 falls back to
         * defaultRtl().
         */
        public final boolean evaluate(CharSequence str, int start, int count) {
            int result = estimator.estimate(str, start, count);
            switch (result) {
                case 0:
                    return true;
                case 1:
                    return false;
                default:
                    return defaultRtl();
            }
        }
    }

    public static class FixedHeuristic extends BaseHeuristic {

        public final boolean rtl;

        public FixedHeuristic(DirectionalityEstimator directionalityEstimator, boolean rtl) {
            super(directionalityEstimator);
            this.rtl = rtl;
        }

        @Override
        public boolean defaultRtl() {
            return rtl;
        }
    }

    public static class LocaleHeuristic extends BaseHeuristic {

        public static final LocaleHeuristic INSTANCE = new LocaleHeuristic();

        public LocaleHeuristic() {
            super(null);
        }

        @Override
        public boolean defaultRtl() {
            // Reads Locale.getDefault() on every call, so a change of default locale affects the
            // next result; a value of 1 means RTL here.
            return LayoutDirections.fromLocale(Locale.getDefault()) == 1;
        }
    }

    /**
     * Maps a Character directionality to an estimator code: LEFT_TO_RIGHT (0) gives 1,
     * RIGHT_TO_LEFT (1) and RIGHT_TO_LEFT_ARABIC (2) give 0, and all weak or neutral classes give
     * 2.
     */
    public static int mapDirectionality(int directionality) {
        switch (directionality) {
            case 0:
                return 1;
            case 1:
            case 2:
                return 0;
            default:
                return 2;
        }
    }

    public static class AnyStrongEstimator implements DirectionalityEstimator {

        public static final AnyStrongEstimator RTL_INSTANCE = new AnyStrongEstimator(true);
        public final boolean rtl;

        public AnyStrongEstimator(boolean rtl) {
            this.rtl = rtl;
        }

        @Override
        public int estimate(CharSequence charSequence, int start, int length) {
            boolean hasStrong = false;
            int end = start + length;
            for (int i = start; i < end; i++) {
                switch (mapDirectionality(Character.getDirectionality(charSequence.charAt(i)))) {
                    case 0:
                        if (rtl) {
                            return 0;
                        }
                        hasStrong = true;
                        break;
                    case 1:
                        if (!rtl) {
                            return 1;
                        }
                        hasStrong = true;
                        break;
                }
            }
            if (hasStrong) {
                return rtl ? 1 : 0;
            }
            return 2;
        }
    }

    /**
     * Like mapDirectionality, but also treats the LRE and LRO embedding and override classes (14,
     * 15) as LTR and RLE and RLO (16, 17) as RTL.
     */
    public static int mapStrongDirectionality(int directionality) {
        switch (directionality) {
            case 0:
                return 1;
            case 1:
            case 2:
                return 0;
            case 14:
            case 15:
                return 1;
            case 16:
            case 17:
                return 0;
            default:
                return 2;
        }
    }
}
