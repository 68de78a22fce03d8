/*
 * Zero-argument callback returning an object, usable as Kotlin's Function0.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public interface Action extends Function0<Object> {
    Object invoke();
}
