package unnamed;

/**
 * Interface for a transformer, which can transform an input {@link HttpRequest}.
 */
public interface Transformer {
    /**
     * Implementations return the request to use in place of input.
     */
    HttpRequest transform(HttpRequest input);   // Transform the input request and return the result
}
