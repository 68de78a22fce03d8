package unnamed;

/**
 * Receives a result.
 */
public interface ResultCallback2 {
    /**
     * A single abstract method, so a lambda can implement this interface.
     */
    void onResult(Result2 result);
}
