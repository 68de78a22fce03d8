package unnamed;

/**
 * Callback that receives the bottom inset the mini player leaves.
 */
public interface MiniPlayerInsetListener {

    /**
     * Receives a new bottom inset. No range is enforced on the value.
     */
    void onMiniPlayerInsetChanged(int bottomInset);
}
