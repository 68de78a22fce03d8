package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.networkv2.NetworkManager;

import unnamed.LambdaBase;
import unnamed.Producer;

/**
 * One network manager is shared by every sync job that SessionSyncDelegate creates.
 */
final class NetworkManagerFactory extends LambdaBase implements Producer {
    public static final NetworkManagerFactory instance = new NetworkManagerFactory();

    public NetworkManagerFactory() {
        super(0);
    }

    @Override
    public final NetworkManager invoke() {
        return new NetworkManager();
    }
}
