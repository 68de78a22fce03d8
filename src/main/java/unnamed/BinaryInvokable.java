/*
 * Kotlin Function type whose invoke takes two Objects and returns an Object.
 */
package unnamed;

import kotlin.Function;

public interface BinaryInvokable extends Function {
    Object invoke(Object arg1, Object arg2);
}
