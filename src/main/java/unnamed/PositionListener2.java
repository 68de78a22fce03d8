package unnamed;

/**
 * Callback that receives an int position.
 */
public interface PositionListener2 {

    /**
     * Receives a new position. No range is enforced on the value.
     */
    void onPositionChanged(int position);
}
