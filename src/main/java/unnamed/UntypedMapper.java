/*
 * Maps one object to another with no compile-time types.
 */
package unnamed;

public interface UntypedMapper {
    Object apply(Object obj);
}
