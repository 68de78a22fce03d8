package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.networkv2.NetworkManager;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * One network manager is shared by every sync job that SessionReplayDependencyProviderImpl creates.
 */
final class NetworkManagerFactory extends Lambda implements Function0 {
    public static final NetworkManagerFactory instance = new NetworkManagerFactory();

    public NetworkManagerFactory() {
        super(0);
    }

    @Override
    public final NetworkManager invoke() {
        return new NetworkManager();
    }
}
