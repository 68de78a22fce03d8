package ai.belmetor.library.networkinterception.dispatch;

/**
 * Lets components register and unregister as receivers of intercepted network logs.
 */
public interface NetworkLogReceiverRegistry {

    void addReceiver(NetworkLogReceiver receiver);

    void removeReceiver(NetworkLogReceiver receiver);
}
