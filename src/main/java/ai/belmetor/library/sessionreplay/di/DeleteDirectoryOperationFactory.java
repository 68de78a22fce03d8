/*
 * Adapts the DeleteDirectoryOperation constructor into a one-argument function: invoke casts its
 * argument to a path string and hands it to createOperation, which builds a new operation for that
 * directory.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.DeleteDirectoryOperation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Turns a path string into a DeleteDirectoryOperation.
 */
final class DeleteDirectoryOperationFactory extends FunctionReferenceImpl implements Function1 {
    public static final DeleteDirectoryOperationFactory instance = new DeleteDirectoryOperationFactory();

    public DeleteDirectoryOperationFactory() {
        super(1, DeleteDirectoryOperation.class, "<init>", "<init>(Ljava/lang/String;)V", 0);
    }

    public final DeleteDirectoryOperation createOperation(String directoryName) {
        // Throws NullPointerException on a null name before any operation is built.
        directoryName.getClass();
        return new DeleteDirectoryOperation(directoryName);
    }

    @Override
    public Object invoke(Object obj) {
        // A non-String argument fails here with ClassCastException.
        return createOperation((String) obj);
    }
}
