/*
 * Declares a reader that turns an Input into an object and reports its TypeDescriptor.
 */
package unnamed;

public interface Deserializer {
    Object deserialize(Input input);

    TypeDescriptor getDescriptor();
}
