package unnamed;

public interface ArityFunction extends Format2 {
    /**
     * Number of parameters the function takes.
     */
    int getArity();
}
