/*
 * Passes each of the four listener callbacks unchanged to getDelegate(). getDelegate() is called
 * anew for every callback, so a subclass may return a different delegate over time.
 */
package unnamed;

public abstract class ForwardingListener implements MessageDecoder.Listener {
    public abstract MessageDecoder.Listener getDelegate();

    @Override
    public void onMessages(StreamCallbacks.MessageProducer producer) {
        getDelegate().onMessages(producer);
    }

    @Override
    public void onBytesRead(int count) {
        getDelegate().onBytesRead(count);
    }

    @Override
    public void onFailure(Throwable th) {
        getDelegate().onFailure(th);
    }

    @Override
    public void onClosed(boolean flag) {
        getDelegate().onClosed(flag);
    }
}
