/*
 * Marker interface extending kotlin.Function that adds no members.
 */
package unnamed;

import kotlin.Function;

public interface EnumCollectionType extends Function {
}
