/*
 * Contract for writing a value to a ValueEncoder, together with its z97 descriptor.
 */
package unnamed;

public interface ValueSerializer {
    void serialize(ValueEncoder encoder, Object value);

    z97 getDescriptor();
}
