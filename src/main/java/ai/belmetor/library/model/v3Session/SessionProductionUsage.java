/*
 * Immutable record of which features an app uses, plus a store URL, carried by a session and
 * written into its map. Companion.create fills it from a ProductionUsageProvider at call time.
 * toMap writes "puc" for crashes unconditionally, but the store URL and the other four flags only
 * when the core feature check for production usage detection passes. equals and hashCode cover all
 * six fields.
 */
package ai.belmetor.library.model.v3Session;

import androidx.annotation.NonNull;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.sessionV3.providers.ProductionUsageProvider;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SessionProductionUsage {

    public static final Companion Companion = new Companion(null);

    /**
     * Non-null and hashed directly in hashCode; it is written only under the feature gate.
     */
    @NonNull
    private final String storeUrl;

    private final boolean bugs;

    private final boolean surveys;

    private final boolean featureRequest;

    private final boolean apm;

    private final boolean crashes;

    public SessionProductionUsage(@NonNull String storeUrl, boolean bugs, boolean surveys, boolean featureRequest, boolean apm, boolean crashes) {
        super();
        this.storeUrl = storeUrl;
        this.bugs = bugs;
        this.surveys = surveys;
        this.featureRequest = featureRequest;
        this.apm = apm;
        this.crashes = crashes;
    }

    @NonNull
    public final String getStoreUrl() {
        return storeUrl;
    }

    public final boolean isBugs() {
        return bugs;
    }

    public final boolean isSurveys() {
        return surveys;
    }

    public final boolean isFeatureRequest() {
        return featureRequest;
    }

    public final boolean isApm() {
        return apm;
    }

    public final boolean isCrashes() {
        return crashes;
    }

    //region Formatting
    @SuppressWarnings("MagicNumber")
    @NonNull
    public Map toMap(@NonNull Map map) {
        // The availability check runs on every toMap call, so the same object can produce
        // different maps if the feature state changes.
        if (InstabugCore.isFeatureAvailable("PRODUCTION_USAGE_DETECTION")) {
            map.put("su", this.storeUrl);
            map.put("pub", this.bugs);
            map.put("pufr", this.featureRequest);
            map.put("pus", this.surveys);
            map.put("pua", this.apm);
        }
        // Written whether or not the gate passed, so every map built here has at least this key.
        map.put("puc", this.crashes);
        return map;
    }
    //endregion

    //region Helper
    @NonNull
    @Override
    public String toString() {
        return "SessionProductionUsage(storeURL=" +
                this.storeUrl +
                ", " +
                "bugs=" +
                this.bugs +
                ", " +
                "surveys=" +
                this.surveys +
                ", " +
                "featureRequest=" +
                this.featureRequest +
                ", " +
                "apm=" +
                this.apm +
                ", " +
                "crashes=" +
                this.crashes +
                ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionProductionUsage)) return false;

        // Null-safe comparison of the URL, then direct comparison of the five flags.
        if (!Intrinsics.areEqual(this.storeUrl, ((SessionProductionUsage) other).storeUrl))
            return false;
        if (this.bugs != ((SessionProductionUsage) other).bugs) return false;
        if (this.surveys != ((SessionProductionUsage) other).surveys) return false;
        if (this.featureRequest != ((SessionProductionUsage) other).featureRequest) return false;
        if (this.apm != ((SessionProductionUsage) other).apm) return false;
        if (this.crashes != ((SessionProductionUsage) other).crashes) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each true flag adds 1 at its position in the 31-multiplier chain.
        int result = storeUrl.hashCode();
        result = 31 * result + (bugs ? 1 : 0);
        result = 31 * result + (surveys ? 1 : 0);
        result = 31 * result + (featureRequest ? 1 : 0);
        result = 31 * result + (apm ? 1 : 0);
        result = 31 * result + (crashes ? 1 : 0);
        return result;
    }
    //endregion

    public static final class Companion {
        private Companion() {
        }

        // $FF: synthetic method
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @NonNull
        public final SessionProductionUsage create(@NonNull ProductionUsageProvider provider) {
            // Six provider reads happen at call time, so the result is a snapshot.
            String storeUrl = provider.getStoreUrl();
            boolean bugs = provider.isBugsUsed();
            boolean surveys = provider.isSurveysUsed();
            boolean isappDistributedUsingApm = provider.isApmUsed();
            boolean isappDistributedUsingCrashes = provider.isCrashesUsed();
            boolean featureRequest = provider.isFeatureRequestsUsed();

            // Values are passed in constructor order, which differs from the read order:
            // featureRequest goes fourth, then apm, then crashes.
            return new SessionProductionUsage(
                    storeUrl, bugs, surveys, featureRequest, isappDistributedUsingApm,
                    isappDistributedUsingCrashes);
        }
    }
}
