/*
 * Codec for message-set style messages, whose content lives only in unknown fields and extensions.
 * parseInto feeds each field through parseField, which routes item groups and length-delimited
 * fields to extensions found in the registry and keeps the rest as unknown fields. Size, equality,
 * hashing and merging combine the unknown-field part with the extension part. hasExtensions is
 * fixed at construction from the default instance, and when it is false those operations ignore
 * extensions.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public final class MessageSchema implements MessageCodec {
    public final UnknownFieldsHandler unknownFieldSchema;
    /**
     * Computed once from the default instance; it gates extension handling in equals,
     * getSerializedSize, hashCode and mergeFrom, but not in isInitialized or makeImmutable.
     */
    public final boolean hasExtensions;
    public final ExtensionHandler extensionSchema;
    public final ProtoMessage defaultInstance;

    public MessageSchema(UnknownFieldsHandler unknownFieldSchema, ExtensionHandler extensionSchema, ProtoMessage defaultInstance) {
        this.unknownFieldSchema = unknownFieldSchema;
        this.hasExtensions = extensionSchema.hasExtensions(defaultInstance);
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }

    private int serializedSize(UnknownFieldsHandler schema, Object message) {
        return schema.getMessageSetSize(schema.getFromMessage(message));
    }

    private void parseFrom(final UnknownFieldsHandler unknownFieldSchema, final ExtensionHandler extensionSchema, final Object message, final FieldReader input, final ExtensionLookup extensionRegistry) throws IOException {
        // The unknown-field builder and the mutable extensions are fetched once and shared by
        // every parseField call of this parse.
        Object unknownFields = unknownFieldSchema.getBuilderFromMessage(message);
        ExtensionFields extensions = extensionSchema.getMutableExtensions(message);
        try {
            // reads fields until the input ends or a field stops the parse
            while (input.getFieldNumber() != Integer.MAX_VALUE && parseField(input, extensionRegistry, extensionSchema, extensions, unknownFieldSchema, unknownFields)) {
            }
        } finally {
            // Runs in finally, so unknown fields read before a failure are still attached to the
            // message when an IOException escapes.
            unknownFieldSchema.setBuilderToMessage(message, unknownFields);
        }
    }

    public static MessageSchema create(UnknownFieldsHandler unknownFieldSchema, ExtensionHandler extensionSchema, ProtoMessage defaultInstance) {
        return new MessageSchema(unknownFieldSchema, extensionSchema, defaultInstance);
    }

    @Override // unnamed.MessageCodec
    public void parseInto(Object message, FieldReader input, ExtensionLookup extensionRegistry) throws IOException {
        parseFrom(this.unknownFieldSchema, this.extensionSchema, message, input, extensionRegistry);
    }

    @Override // unnamed.MessageCodec
    public void write(Object message, final FieldWriter writer) {
        Iterator iterator = this.extensionSchema.getExtensions(message).iterator();
        if (iterator.hasNext()) {
            // any extension entry aborts the write
            ExtensionKeys.check(((Map.Entry) iterator.next()).getKey());
            throw null;
        }
        writeTo(this.unknownFieldSchema, message, writer);
    }

    @Override // unnamed.MessageCodec
    public boolean equals(Object message, Object other) {
        if (!this.unknownFieldSchema.getFromMessage(message).equals(this.unknownFieldSchema.getFromMessage(other))) {
            return false;
        }
        if (this.hasExtensions) {
            return this.extensionSchema.getExtensions(message).equals(this.extensionSchema.getExtensions(other));
        }
        return true;
    }

    public final boolean parseField(FieldReader reader, ExtensionLookup extensionRegistry, ExtensionHandler extensionSchema, ExtensionFields extensions, UnknownFieldsHandler unknownFieldSchema, Object unknownFields) throws IOException {
        int tag = reader.getTag();
        // An item group holds a type id and a message payload in either order; the loop reads its
        // members until skipField reports that parsing should stop.
        if (tag == WireTags.ITEM_TAG) {
            Object extension = null;
            int number = 0;
            ByteBlock rawExtension = null;
            while (reader.getFieldNumber() != Integer.MAX_VALUE) {
                int fieldTag = reader.getTag();
                // Once the type id resolves an extension, any payload read after it is parsed
                // straight into the extensions.
                if (fieldTag == WireTags.TYPE_ID_TAG) {
                    number = reader.readUInt32();
                    extension = extensionSchema.findExtension(extensionRegistry, this.defaultInstance, number);
                } else if (fieldTag == WireTags.MESSAGE_TAG) {
                    if (extension != null) {
                        extensionSchema.readMessageSetItem(reader, extension, extensionRegistry, extensions);
                    } else {
                        // A payload seen before a matching type id is kept as raw bytes and
                        // resolved after the group ends.
                        rawExtension = reader.readBytes();
                    }
                } else if (!reader.skipField()) {
                    break;
                }
            }
            // The group must close with the item end tag; any other tag is rejected as malformed
            // input.
            if (reader.getTag() != WireTags.ITEM_END_TAG) {
                throw MalformedMessageException.invalidEndTag();
            }
            if (rawExtension != null) {
                if (extension != null) {
                    extensionSchema.mergeMessageSetItem(rawExtension, extension, extensionRegistry, extensions);
                    return true;
                }
                // With no resolving extension, the payload becomes a length-delimited unknown
                // field under the type id, which stays 0 if no type id was read.
                unknownFieldSchema.addLengthDelimited(unknownFields, number, rawExtension);
                return true;
            }
            return true;
        } else if (WireTags.getWireType(tag) != 2) {
            return reader.skipField();
        } else {
            // The tag's field number is looked up as an extension; unmatched fields are merged
            // into the unknown fields.
            Object extension2 = extensionSchema.findExtension(extensionRegistry, this.defaultInstance, WireTags.getFieldNumber(tag));
            if (extension2 != null) {
                extensionSchema.readMessageSetItem(reader, extension2, extensionRegistry, extensions);
                return true;
            }
            return unknownFieldSchema.mergeOneField(unknownFields, reader, 0);
        }
    }

    public final void writeTo(UnknownFieldsHandler unknownFieldSchema, Object message, FieldWriter writer) {
        unknownFieldSchema.writeAsMessageSetTo(unknownFieldSchema.getFromMessage(message), writer);
    }

    @Override // unnamed.MessageCodec
    public int getSerializedSize(Object message) {
        int size = serializedSize(this.unknownFieldSchema, message);
        return this.hasExtensions ? size + this.extensionSchema.getExtensions(message).getMessageSetSize() : size;
    }

    @Override // unnamed.MessageCodec
    public int hashCode(Object message) {
        int hashCode = this.unknownFieldSchema.getFromMessage(message).hashCode();
        // Example: an unknown-field hash of 7 and an extension hash of 3 give 7 * 53 + 3 = 374.
        return this.hasExtensions ? (hashCode * 53) + this.extensionSchema.getExtensions(message).hashCode() : hashCode;
    }

    @Override // unnamed.MessageCodec
    public final boolean isInitialized(Object message) {
        // Checks the extensions whatever hasExtensions says; unknown fields play no part here.
        return this.extensionSchema.getExtensions(message).isInitialized();
    }

    @Override // unnamed.MessageCodec
    public void makeImmutable(Object message) {
        this.unknownFieldSchema.makeImmutable(message);
        this.extensionSchema.makeImmutable(message);
    }

    @Override // unnamed.MessageCodec
    public void mergeFrom(Object message, Object other) {
        SchemaMerging.mergeUnknownFields(this.unknownFieldSchema, message, other);
        if (this.hasExtensions) {
            SchemaMerging.mergeExtensions(this.extensionSchema, message, other);
        }
    }

    @Override // unnamed.MessageCodec
    public Object newInstance() {
        // A GeneratedProto default supplies a mutable instance directly; any other default goes
        // through a new builder and buildPartial.
        ProtoMessage instance = this.defaultInstance;
        if (instance instanceof GeneratedProto) {
            return ((GeneratedProto) instance).newMutableInstance();
        }
        return instance.newBuilderForType().buildPartial();
    }
}
