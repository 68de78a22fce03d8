package unnamed;

/**
 * Listener notified when a range changes.
 */
public interface RangeListener {
    
    /**
     * Called when the range changes.
     * 
     * @param start The start of the range
     * @param end The end of the range
     */
    public void onRangeChanged(int start, int end);
}
