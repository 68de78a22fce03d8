/*
 * Passes method-reference metadata to FunctionReferenceBase; the shorter constructor supplies
 * CallableReferences.NO_RECEIVER as the receiver.
 */
package unnamed;

public class MethodReferenceAdapter extends FunctionReferenceBase {
    public MethodReferenceAdapter(int count, Object receiver, Class owner, String name, String signature, int flags) {
        super(count, receiver, owner, name, signature, flags);
    }

    public MethodReferenceAdapter(int count, Class owner, String name, String signature, int flags) {
        super(count, CallableReferences.NO_RECEIVER, owner, name, signature, flags);
    }
}
