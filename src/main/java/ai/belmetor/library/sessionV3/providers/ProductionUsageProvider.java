package ai.belmetor.library.sessionV3.providers;

/**
 * Which SDK products the app uses in production, recorded on a v3 session.
 */
public interface ProductionUsageProvider {
    String getStoreUrl();

    boolean isBugsUsed();

    boolean isSurveysUsed();

    boolean isFeatureRequestsUsed();

    boolean isApmUsed();

    boolean isCrashesUsed();
}
