package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.StorageLimiter;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class StorageLimiterFactory extends Lambda implements Function0 {
    public static final StorageLimiterFactory instance = new StorageLimiterFactory();

    public StorageLimiterFactory() {
        super(0);
    }

    /**
     * The storage limits controller is a StorageLimiter driven by configurations and exposed through
     * getStorageLimitsController.
     */
    @Override
    public final StorageLimiter invoke() {
        return new StorageLimiter(SessionReplayDependencies.instance.getConfigurations());
    }
}
