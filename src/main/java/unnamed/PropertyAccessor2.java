/*
 * Kotlin property that is also a two-argument function, read through get with an object and a key.
 */
package unnamed;

import kotlin.reflect.KProperty;
import kotlin.jvm.functions.Function2;

public interface PropertyAccessor2 extends KProperty, Function2 {
    interface Getter
            extends KProperty.Getter, Function2 {

    }

    Object get(Object obj,
               Object key);

    Getter getGetter();
}
