package unnamed;

public class MutablePropertyReference1Impl
extends PropertyReferenceBase {
    @Override
    public Object get(Object receiver) {
        this.getGetter();
        throw null;
    }

    /**
     * Property reference built with no bound receiver.
     */
    public MutablePropertyReference1Impl(Class owner, String name, String signature, int flags) {
        super(CallableReferences.NO_RECEIVER, owner, name, signature, flags);
    }
}
