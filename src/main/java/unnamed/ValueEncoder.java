/*
 * Encoder contract for primitive, null and structured values, plus static helpers that supply
 * shared default behavior.
 */
package unnamed;

public interface ValueEncoder {
    MessageWriter beginMessage(SerialDescriptor descriptor);

    void writeDouble(double value);

    void writeLong(long value);

    MessageWriter beginRepeated(SerialDescriptor descriptor, int count);

    void writeNull();

    void writeBool(boolean value);

    void writeField(Field2 field, Object value);

    void startValue();

    void writeInt(int value);

    void writeString(String value);

    public abstract class EncoderHelpers {
        /**
         * Rejects a null descriptor through getClass(), then delegates to beginMessage.
         */
        public static MessageWriter beginMessageFor(ValueEncoder encoder, SerialDescriptor descriptor, int index) {
            descriptor.getClass();
            return encoder.beginMessage(descriptor);
        }

        public static void finishDefault(ValueEncoder encoder) {
        }

        /**
         * A nullable field descriptor goes straight to writeField, null values included. Otherwise
         * a null value becomes a bare writeNull, and a present value is preceded by startValue.
         */
        public static void writeFieldValue(ValueEncoder encoder, Field2 field, Object value) {
            field.getClass();
            if (field.getDescriptor().isNullable()) {
                encoder.writeField(field, value);
                return;
            }
            if (value == null) {
                encoder.writeNull();
                return;
            }
            encoder.startValue();
            encoder.writeField(field, value);
        }
    }
}
