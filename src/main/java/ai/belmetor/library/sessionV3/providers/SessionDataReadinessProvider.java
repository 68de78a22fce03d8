package ai.belmetor.library.sessionV3.providers;

import ai.belmetor.library.model.v3Session.StartTime;
import ai.belmetor.library.model.v3Session.StitchingState;

/**
 * Everything a v3 session record is built from: app, user and production-usage data, plus the
 * per-session values decided when a session starts or ends.
 */
public interface SessionDataReadinessProvider extends SessionDataProvider, SessionUserDataProvider, ProductionUsageProvider {
    /**
     * Whether the legacy (v2) session of the same run has already been sent.
     */
    boolean isV2SessionSent();

    /**
     * Stitching state for a session that starts at the given time.
     */
    StitchingState getStitchingState(StartTime startTime);

    /**
     * A random id for a new session; -1 is reserved for "missing".
     */
    int getRandomID();
}
