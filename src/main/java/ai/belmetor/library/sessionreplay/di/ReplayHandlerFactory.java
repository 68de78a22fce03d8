package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.StorageLimiter;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class ReplayHandlerFactory extends Lambda implements Function0 {
    public static final ReplayHandlerFactory instance = new ReplayHandlerFactory();

    public ReplayHandlerFactory() {
        super(0);
    }

    /**
     * The span store is a StorageLimiter driven by configurations and exposed through
     * getSessionSyncDataProvider.
     */
    @Override
    public final StorageLimiter invoke() {
        return new StorageLimiter(SessionReplayDependencies.instance.getConfigurations());
    }
}
