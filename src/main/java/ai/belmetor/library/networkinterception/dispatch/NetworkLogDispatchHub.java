package ai.belmetor.library.networkinterception.dispatch;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Dispatcher and registry in one: every event is forwarded to each registered receiver, in
 * registration order. The receiver set may change while events are being dispatched.
 */
public final class NetworkLogDispatchHub implements NetworkLogDispatcher, NetworkLogReceiverRegistry {

    private final CopyOnWriteArraySet<NetworkLogReceiver> receivers = new CopyOnWriteArraySet<>();

    @Override
    public void addReceiver(NetworkLogReceiver receiver) {
        receivers.add(receiver);
    }

    @Override
    public void removeReceiver(NetworkLogReceiver receiver) {
        receivers.remove(receiver);
    }

    @Override
    public void onNetworkRequestStarted(Object id) {
        for (NetworkLogReceiver receiver : receivers) {
            receiver.onNetworkRequestStarted(id);
        }
    }

    @Override
    public void onNetworkLogCreated(Object id, NetworkLogModel networkLog) {
        for (NetworkLogReceiver receiver : receivers) {
            receiver.onNetworkLogCreated(id, networkLog);
        }
    }
}
