/*
 * Property reference whose reflected form comes from ClassNameHelper.reflectProperty. getDelegate
 * forwards to that reflected Marker, and invoke with no arguments returns the property value from
 * get.
 */
package unnamed;

public abstract class PropertyReferenceImpl extends BaseReflectiveBinding implements Marker {
    public PropertyReferenceImpl(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }

    @Override
    public ReflectedCallable computeReflected() {
        return ClassNameHelper.reflectProperty(this);
    }

    @Override
    public Object getDelegate() {
        return ((Marker) getReflected()).getDelegate();
    }

    @Override
    public ReadableProperty.Getter getGetter() {
        ((Marker) getReflected()).getGetter();
        return null;
    }

    @Override
    public Marker.Setter getSetter() {
        ((Marker) getReflected()).getSetter();
        return null;
    }

    @Override
    public Object invoke() {
        return get();
    }
}
