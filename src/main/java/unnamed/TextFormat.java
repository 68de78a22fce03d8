/*
 * Empty marker interface extending kotlin.Function; it adds no members of its own.
 */
package unnamed;

import kotlin.Function;

public interface TextFormat extends Function {
}
