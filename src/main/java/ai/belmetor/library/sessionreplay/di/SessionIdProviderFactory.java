package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.DeleteDirectoryOperation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Despite the name, this turns a path string into a DeleteDirectoryOperation.
 */
final class SessionIdProviderFactory extends FunctionReferenceImpl implements Function1 {
    public static final SessionIdProviderFactory instance = new SessionIdProviderFactory();

    public SessionIdProviderFactory() {
        super(1, DeleteDirectoryOperation.class, "<init>", "<init>(Ljava/lang/String;)V", 0);
    }

    public final DeleteDirectoryOperation createSessionId(String str) {
        // Throws NullPointerException on a null path before any operation is created.
        str.getClass();
        return new DeleteDirectoryOperation(str);
    }

    @Override
    public Object invoke(Object obj) {
        return createSessionId((String) obj);
    }
}
