package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Function0 for the network job that the dispatcher starts after each sync while the feature is
 * enabled.
 */
final class NetworkJobProvider extends Lambda implements Function0 {

    public static final NetworkJobProvider INSTANCE = new NetworkJobProvider();

    public NetworkJobProvider() {
        super(0);
    }

    @Override
    public final InstabugNetworkJob invoke() {
        return SessionServiceLocator.INSTANCE.getSessionNetworkJob();
    }
}
