package unnamed;

/**
 * Single-action callback. Implementations decide what execute performs.
 */
public interface Lifecycle2 {
    void execute();
}
