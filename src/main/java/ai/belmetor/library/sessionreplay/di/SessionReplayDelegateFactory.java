/*
 * Creates SessionReplayDelegate instances for SessionReplayController.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.SessionReplayLinkSubscriber;
import ai.belmetor.library.sessionreplay.SessionReplayDelegate;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SessionReplayDelegateFactory extends Lambda implements Function0 {
    public static final SessionReplayDelegateFactory instance = new SessionReplayDelegateFactory();

    public SessionReplayDelegateFactory() {
        super(0);
    }

    @Override
    public final SessionReplayLinkSubscriber invoke() {
        // Each invoke wraps a newly built SessionReplayDependencyProviderImpl, so no two delegates
        // share a provider object.
        return new SessionReplayDelegate(SessionReplayDependencies.createDependencyProvider(SessionReplayDependencies.instance));
    }
}
