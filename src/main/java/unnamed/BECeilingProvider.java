/*
 * Turns the "fake_generator" object of a config snapshot into a BECeiling, whose cadences are in
 * microseconds. It then converts that into a GeneratorCeiling, whose cadences are in milliseconds,
 * and publishes it for getCeiling. Both start from defaults taken from GeneratorCeiling's own
 * default. onConfigChanged is synchronized and writes both fields, while getCeiling reads the
 * volatile ceiling without locking. Missing or non-positive JSON values fall back to the defaults.
 */
package unnamed;

import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BECeilingProvider
implements ConfigProvider
{
    public static final Companion Companion = new Companion(null);
    
    /**
     * Volatile so that getCeiling, which takes no lock, sees the ceiling most recently published
     * by the synchronized onConfigChanged.
     */
    public volatile GeneratorCeiling ceiling;
    /**
     * Holds the last parsed config, which is reused to rebuild the ceiling when a snapshot has no
     * JSON.
     */
    public BECeiling config;
    
    public BECeilingProvider()
    {
        BECeiling.Companion companion = BECeiling.Companion;
        config = companion.getDefault();
        ceiling = toProvider(companion.getDefault());
    }
    
    @Override
    public synchronized void onConfigChanged(ConfigSnapshot snapshot)
    {
        JSONObject jsonObject = snapshot.getConfigJson();
        if (jsonObject != null)
        {
            // When the "fake_generator" key is absent, optJSONObject yields null, and parseCeiling
            // maps that to the defaults.
            config = parseCeiling(jsonObject.optJSONObject("fake_generator"));
        }
        // This runs even when the snapshot has no JSON, so the ceiling is rebuilt from the
        // previously parsed config.
        ceiling = toProvider(config);
    }

    /**
     * Falls back to j for zero or negative values, and also when the key is absent or not numeric,
     * since optInt then returns j; for example burst -3 with default 4 yields 4.
     */
    public final int optIntPositive(JSONObject jsonObject, String s, int j)
    {
        int n = jsonObject.optInt(s, j);
        if (n <= 0)
        {
            n = j;
        }
        return n;
    }
    
    /**
     * Same fallback rule as optIntPositive, applied to long values.
     */
    public final long optLongPositive(JSONObject jsonObject, String s, long j)
    {
        long l = jsonObject.optLong(s, j);
        if (l <= 0L)
        {
            l = j;
        }
        return l;
    }
    
    public final GeneratorCeiling toProvider(BECeiling ceiling)
    {
        // Integer division by 1000 truncates microseconds to milliseconds: 1500 becomes 1, and
        // anything below 1000 becomes 0. Note that the arguments are passed in the order enabled,
        // cadence, burst, background cadence.
        return new GeneratorCeiling(
            ceiling.isEnabled(),
            ceiling.getCadenceMus() / 1000L,
            ceiling.getBurst(),
            ceiling.getBgCadenceMus() / 1000L,
            ceiling.isMultiPurposeEnabled());
    }

    /**
     * Each key falls back to the matching default field. cadence_mus and burst also reject
     * non-positive values, while bg_cadence_mus skips that check and is instead passed to
     * MathUtil.atLeast with 0L.
     */
    public final BECeiling parseCeiling(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
            // A missing object resets everything to the defaults rather than keeping the previous
            // config.
            return BECeiling.Companion.getDefault();
        }
        BECeiling.Companion companion = BECeiling.Companion;
        return new BECeiling(
                jsonObject.optBoolean("enabled", companion.getDefault().isEnabled()),
                optLongPositive(jsonObject, "cadence_mus", companion.getDefault().getCadenceMus()),
                MathUtil.atLeast(jsonObject.optLong("bg_cadence_mus", companion.getDefault().getBgCadenceMus()), 0L),
                optIntPositive(jsonObject, "burst", companion.getDefault().getBurst()),
                jsonObject.optBoolean("multi_purpose_enabled", companion.getDefault().isMultiPurposeEnabled()));
    }
    
    @Override
    public GeneratorCeiling getCeiling()
    {
        return ceiling;
    }
    
    /**
     * Immutable config value with both cadences in microseconds; equals and hashCode cover all
     * five fields.
     */
    public static final class BECeiling
    {

        public static final Companion Companion = new Companion(null);

        /**
         * Built by multiplying the default millisecond cadences by 1000, so toProvider divides
         * them back to the same millisecond values.
         */
        public static final BECeiling DEFAULT;
        public final boolean enabled;
        public final long cadenceMus;
        public final long bgCadenceMus;
        public final int burst;
        public final boolean multiPurposeEnabled;

        static
        {
            DEFAULT = new BECeiling(GeneratorCeiling.Companion.getDefault().isEnabled(),
                    GeneratorCeiling.Companion.getDefault().getCadenceMs() * 1000L,
                    GeneratorCeiling.Companion.getDefault().getBgCadenceMs() * 1000L,
                    GeneratorCeiling.Companion.getDefault().getBurst(),
                    GeneratorCeiling.Companion.getDefault().isMultiPurposeEnabled());
        }
        
        /**
         * The constructor takes cadenceMus, then bgCadenceMus, then burst, which differs from the
         * argument order toProvider uses for GeneratorCeiling.
         */
        public BECeiling(boolean enabled, long cadenceMus, long bgCadenceMus, int burst, boolean multiPurpose_enabled)
        {
            this.enabled = enabled;
            this.cadenceMus = cadenceMus;
            this.bgCadenceMus = bgCadenceMus;
            this.burst = burst;
            this.multiPurposeEnabled = multiPurpose_enabled;
        }
        
        public static final BECeiling getDefault()
        {
            return DEFAULT;
        }
        
        public final long getBgCadenceMus()
        {
            return bgCadenceMus;
        }
        
        public final int getBurst()
        {
            return burst;
        }
        
        public final long getCadenceMus()
        {
            return cadenceMus;
        }
        
        public final boolean isEnabled()
        {
            return enabled;
        }

        @Override
        public boolean equals(Object object)
        {
            if (this == object)
            {
                return true;
            }
            else if (!(object instanceof BECeiling))
            {
                return false;
            }
            else
            {
                BECeiling other = (BECeiling) object;
                // Fields are compared in declaration order, and the first mismatch returns false.
                return (enabled != other.enabled? false: (cadenceMus != other.cadenceMus? false: (bgCadenceMus != other.bgCadenceMus? false: (burst != other.burst? false: multiPurposeEnabled == other.multiPurposeEnabled))));
            }
        }
        
        public final boolean isMultiPurposeEnabled()
        {
            return multiPurposeEnabled;
        }
        
        @Override
        public int hashCode()
        {
            // Combines all five fields with the usual multiplier of 31, so values that equals
            // treats as equal hash alike.
            int result = enabled ? 1 : 0;
            result = result * 31 + Long.hashCode(cadenceMus);
            result = result * 31 + Long.hashCode(bgCadenceMus);
            result = result * 31 + Integer.hashCode(burst);
            return result * 31 + (multiPurposeEnabled ? 1 : 0);
        }
        
        @Override
        public String toString()
        {
            return (new StringBuilder()).append("BECeiling(enabled=").append(enabled).append(", cadenceMus=").append(cadenceMus).append(", bgCadenceMus=").append(bgCadenceMus).append(", burst=").append(burst).append(", multiPurposeEnabled=").append(multiPurposeEnabled).append(')').toString();
        }

        public static final class Companion
        {

            public final BECeiling getDefault()
            {
                return BECeiling.getDefault();
            }

            public Companion()
            {
            }

            /**
             * The marker argument is ignored; this constructor only delegates to the no-argument
             * one.
             */
            public Companion(DefaultConstructorMarker marker)
            {
                this();
            }
        }
    }

    public static final class Companion
    {

        public Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }
    }

}
