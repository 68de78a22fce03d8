/*
 * Reads and writes double values through the decoder and encoder, and exposes one shared primitive
 * descriptor.
 */
package unnamed;

public final class DoubleSerializer implements ClassResolution {
    public static final DoubleSerializer INSTANCE = new DoubleSerializer();
    public static final TypeDescriptor DESCRIPTOR =
            new PrimitiveTypeDescriptor("kotlin.Double", ValueKind.DoubleKind.INSTANCE);

    @Override
    public Double deserialize(Input decoder) {
        return decoder.decodeDouble();
    }

    public void serialize(ValueEncoder encoder, double value) {
        encoder.encodeDouble(value);
    }

    @Override
    public TypeDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        // Generic entry point: any Number is unboxed to double, so an Integer or Float is
        // accepted; a non-Number throws ClassCastException and null throws NullPointerException.
        serialize(encoder, ((Number) value).doubleValue());
    }
}
