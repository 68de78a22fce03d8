package unnamed;

public interface Action {
    /**
     * A callback with no arguments and no result.
     */
    void invoke();
}
