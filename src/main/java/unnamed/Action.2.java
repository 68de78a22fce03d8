package unnamed;

public interface Action extends Format2 {
    /**
     * Zero-argument call whose result type is left to each implementation.
     */
    Object invoke();
}
