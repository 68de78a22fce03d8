package unnamed;

/**
 * Callback that receives an int position.
 */
public interface MiniPlayerInsetListener {

    /**
     * Receives a new position. No range is enforced on the value.
     */
    void onPositionChanged(int position);
}
