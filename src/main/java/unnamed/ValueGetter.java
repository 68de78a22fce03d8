/*
 * Returns a value for a context object and a property.
 */
package unnamed;

import kotlin.reflect.KProperty;
public interface ValueGetter {
    Object getValue(Object dataContext, KProperty binding);
}
