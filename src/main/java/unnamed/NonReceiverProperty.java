/*
 * Property reference handing its owner class, name, signature and flags to the base constructor
 * with CallableReferences.NO_RECEIVER as receiver.
 */
package unnamed;

public class NonReceiverProperty
extends PropertyReferenceBase {
    @Override
    public Object get(Object receiver) {
        this.getGetter();
        throw null;
    }

    public NonReceiverProperty(Class owner, String name, String signature, int flags) {
        super(CallableReferences.NO_RECEIVER, owner, name, signature, flags);
    }
}
