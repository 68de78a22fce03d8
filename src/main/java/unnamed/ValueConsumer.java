package unnamed;

// Functional interface for a function that consumes a value of any type
public interface ValueConsumer {

    /**
     * Takes an untyped value; each implementation casts it as needed.
     */
    void accept(Object value);
}
