package unnamed;

/**
 * A one-method mapping; nothing constrains the argument or result types.
 */
public interface Mapper2 {
    Object apply(Object obj);
}
