/*
 * Extension schema in which most operations pass their input to CastGuard.check and then use throw
 * null, which raises a NullPointerException unless the check has already thrown. parseField asks
 * the reader to look up the extension by field number, discards the result and returns null.
 * isExtensionFound returns false for every input.
 */
package unnamed;

import java.util.Map;

// Most operations here end in a guard call followed by throwing.
public final class ExtensionSchemaStub extends ExtensionSchema {

    @Override
    public int getSerializedSize(Map.Entry extension) {
        CastGuard.check(extension.getKey());
        throw null;
    }

    @Override
    public Object parseField(LogRegistry elementReader, ExtensionInfo extension, int fieldNumber) {
        elementReader.findExtensionByNumber(extension, fieldNumber);
        return null;
    }

    @Override
    public ExtensionBuilder newBuilder(Object defaultInstance) {
        CastGuard.check(defaultInstance);
        throw null;
    }

    @Override
    public ExtensionBuilder newMutableBuilder(Object defaultInstance) {
        CastGuard.check(defaultInstance);
        throw null;
    }

    @Override
    public boolean isExtensionFound(ExtensionInfo extensions) {
        return false;
    }

    @Override
    public void finishBuilder(Object builder) {
        // Routes through newBuilder, so it ends the same way newBuilder does and never reaches
        // finish on a returned builder.
        newBuilder(builder).finish();
    }

    @Override
    public Object parseExtension(Object endType, Reader parser, Object instance, LogRegistry actualTag, ExtensionBuilder expectedEndType, Object unknownFieldSetLite, ExtensionContainer extension) {
        CastGuard.check(instance);
        throw null;
    }

    @Override
    public void mergeExtension(Reader parser, Object extension, LogRegistry extensionRegistry, ExtensionBuilder extensionInfo) {
        CastGuard.check(extension);
        throw null;
    }

    @Override
    public void writeExtension(CodedWriter writer, Object extension, LogRegistry extensionRegistry, ExtensionBuilder extensionInfo) {
        CastGuard.check(extension);
        throw null;
    }

    @Override
    public void writeEntry(EntryWriter writer, Map.Entry extension) {
        CastGuard.check(extension.getKey());
        throw null;
    }
}
