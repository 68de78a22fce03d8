/*
 * Property reference that either has a given receiver or uses CallableReferences.NO_RECEIVER for
 * unbound references. get and set look up the getter or setter and then always throw
 * NullPointerException, since throw null throws one.
 */
package unnamed;

public class PropertyAccessor extends PropertyReferenceImpl {

    public PropertyAccessor(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    public PropertyAccessor(Class owner, String name, String signature, int flags) {
        super(CallableReferences.NO_RECEIVER, owner, name, signature, flags);
    }

    @Override
    public Object get() {
        getGetter();
        throw null;
    }

    @Override
    public void set(Object o) {
        getSetter();
        throw null;
    }
}
