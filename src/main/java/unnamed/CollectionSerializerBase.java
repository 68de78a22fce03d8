/*
 * Decodes a collection by filling a mutable builder from a structure decoder and then turning the
 * builder into the result. Subclasses supply how builders are made, sized, read into and finished.
 * decodeInto runs them in a fixed order: begin the structure, read the elements, end the
 * structure, then build.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class CollectionSerializerBase implements ClassResolution {

    public CollectionSerializerBase() {}

    /**
     * Kotlin default-argument constructor: the marker is unused and the call goes to the
     * no-argument constructor.
     */
    public CollectionSerializerBase(DefaultConstructorMarker marker) {
        this();
    }

    // Calls readElement, using true for the last argument when bit 8 of the mask is set
    public static void readElementWithDefaults(CollectionSerializerBase serializer, StructureDecoder decoder,
            int index, Object builder, boolean checkIndex, int mask, Object superCall) {
        // Only a null superCall reaches readElement; any other value goes to Failures.unsupported
        // instead.
        if (superCall == null) {
            serializer.readElement(decoder, index, builder, (mask & 8) != 0 ? true : checkIndex);
            return;
        }
        Failures.unsupported("Super calls with default arguments not supported in this target, function: readElement");
    }

    public abstract Object newBuilder();

    public abstract int builderSize(Object obj);

    public abstract void setSize(Object obj, int size);

    public abstract Iterator iterator(Object obj);

    @Override
    public Object deserialize(Input decoder) {
        decoder.getClass();
        return this.decodeInto(decoder, (Object) null);
    }

    public abstract int collectionSize(Object obj);

    public final Object decodeInto(Input decoder, Object obj) {
        decoder.getClass();
        Object builder;
        // An existing value is converted with toBuilder so decoded elements add to its contents. A
        // fresh builder is used when obj is null or toBuilder returns null.
        if (obj == null || (builder = toBuilder(obj)) == null) {
            builder = newBuilder();
        }
        // Decoded indices are offset by the builder's current size, e.g. with 3 existing items a
        // decoded index 0 is read at index 3.
        int builderSize = builderSize(builder);
        int size = builderSize;
        StructureDecoder beginStructure = decoder.beginStructure(getDescriptor());
        // Sequential decoders announce a size up front and have the whole range read at once.
        // Otherwise indices arrive one by one until the decoder returns -1.
        if (beginStructure.decodeSequentially()) {
            readElements(beginStructure, builder, size, readSize(beginStructure, builder));
        } else {
            while (true) {
                int decodeElementIndex = beginStructure.decodeElementIndex(getDescriptor());
                if (decodeElementIndex == -1) {
                    break;
                }
                int index = size + decodeElementIndex;
                // Passing mask 8 forces checkIndex to true for every element read in this loop.
                readElementWithDefaults(this, beginStructure, index, builder, false, 8, (Object) null);
            }
        }
        beginStructure.endStructure(getDescriptor());
        return build(builder);
    }

    public abstract void readElements(StructureDecoder decoder, Object builder, int startIndex, int size);

    public abstract void readElement(StructureDecoder decoder, int index, Object builder, boolean checkIndex);

    /**
     * Presizes the builder with the decoded count before any element is read.
     */
    public final int readSize(StructureDecoder decoder, Object builder) {
        int decodeCollectionSize = decoder.decodeCollectionSize(getDescriptor());
        setSize(builder, decodeCollectionSize);
        return decodeCollectionSize;
    }

    public abstract Object toBuilder(Object obj);

    public abstract Object build(Object obj);
}
