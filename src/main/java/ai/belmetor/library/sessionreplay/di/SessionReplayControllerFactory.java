/*
 * Creates the one SessionReplayController that getSessionStateProvider and getSessionReplayState
 * both return, as two interface views of one object.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.SessionReplayController;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.Objects;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SessionReplayControllerFactory extends Lambda implements Function0 {
    public static final SessionReplayControllerFactory instance = new SessionReplayControllerFactory();

    public SessionReplayControllerFactory() {
        super(0);
    }

    @Override
    public final SessionReplayController invoke() {
        // It runs on the feature-flags checker executor, and requireNonNull throws if that
        // executor is absent. It receives the delegate factory itself, so it can build new
        // delegates when needed.
        return new SessionReplayController(Objects.requireNonNull(PoolProvider.getFeaturesFlagsCheckerExecutor()), SessionReplayDelegateFactory.instance, SessionReplayDependencies.instance.getConfigurations());
    }
}
