/*
 * Creates the one Tracker that SessionReplayDependencies returns from both getTrackingManager and
 * getLogsCollector, built only when either is first called.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.tracking.Tracker;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class TrackerFactory extends Lambda implements Function0 {
    public static final TrackerFactory instance = new TrackerFactory();

    public TrackerFactory() {
        super(0);
    }

    @Override
    public final Tracker invoke() {
        return new Tracker(null, null, 3, null);
    }
}
