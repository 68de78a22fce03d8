/*
 * Declares element-by-element decoding of a structure described by a SerialDescriptor, with
 * index-addressed reads of strings, ints, longs and nested values. Defaults holds static fallbacks
 * that take the decoder as an explicit first argument.
 */
package unnamed;

public interface CompositeDecoder {
    Object decodeSerializableElement(SerialDescriptor descriptor, int index, Deserializer deserializer, Object previousValue);

    Object decodeNullableSerializableElement(SerialDescriptor descriptor, int index, Deserializer deserializer, Object previousValue);

    int decodeElementIndex(SerialDescriptor descriptor);

    String decodeStringElement(SerialDescriptor descriptor, int index);

    int decodeIntElement(SerialDescriptor descriptor, int index);

    int decodeCollectionSize(SerialDescriptor descriptor);

    boolean decodeSequentially();

    long decodeLongElement(SerialDescriptor descriptor, int index);

    void endStructure(SerialDescriptor descriptor);

    abstract class Defaults {
        /**
         * Returns -1 whatever decoder or descriptor is passed.
         */
        public static int decodeElementIndex(CompositeDecoder decoder, SerialDescriptor descriptor) {
            return -1;
        }

        public static boolean decodeSequentially(CompositeDecoder decoder) {
            return false;
        }

        /**
         * Bit 8 of mask drops previousValue: mask 8 passes null, mask 0 passes previousValue
         * through. A non-null marker reports the call as unsupported through Diagnostics and
         * returns null instead of decoding.
         */
        public static Object decodeSerializableElementDefault(CompositeDecoder decoder, SerialDescriptor descriptor, int index, Deserializer deserializer, Object previousValue, int mask, Object marker) {
            if (marker == null) {
                return decoder.decodeSerializableElement(descriptor, index, deserializer, (mask & 8) != 0 ? null : previousValue);
            } else {
                Diagnostics.unsupported("Super calls with default arguments not supported in this target, function: decodeSerializableElement");
                return null;
            }
        }
    }
}
