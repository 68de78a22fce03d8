/*
 * Abstract binding that is both a ReflectiveBinding and a Kotlin KProperty; its constructor
 * forwards all five arguments unchanged to ReflectiveBinding.
 */
package unnamed;

import kotlin.reflect.KProperty;
public abstract class BaseReflectiveBinding extends ReflectiveBinding implements KProperty {
    public BaseReflectiveBinding(Object source, Class sourceClass, String property, String methodSignature, int flags) {
        super(source, sourceClass, property, methodSignature, flags);
    }
}
