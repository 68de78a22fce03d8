package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.tracking.Tracker;

import unnamed.LambdaBase;
import unnamed.Producer;

/**
 * A single Tracker backs both getTrackingManager and getLogsCollector.
 */
final class TrackerFactory extends LambdaBase implements Producer {
    public static final TrackerFactory instance = new TrackerFactory();

    public TrackerFactory() {
        super(0);
    }

    @Override
    public final Tracker invoke() {
        return new Tracker(null, null, 3, null);
    }
}
