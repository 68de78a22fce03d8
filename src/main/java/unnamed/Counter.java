package unnamed;

/**
 * Exposes one integer count. Implementations decide what is counted.
 */
public interface Counter {
    int getCount();
}
