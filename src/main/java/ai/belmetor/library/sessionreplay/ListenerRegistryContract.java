package ai.belmetor.library.sessionreplay;

/**
 * Keeps the frame listeners and passes frame changes on to all of them. Being a FrameListener
 * itself, a registry can be handed to whoever reports the changes.
 */
public interface ListenerRegistryContract extends FrameListener {
    void addListener(FrameListener frameListener);

    void notifyListeners(boolean changed);

    @Override
    default void onFrameChanged(boolean changed) {
        notifyListeners(changed);
    }
}
