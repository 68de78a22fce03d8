/*
 * Marker interface giving implementers Kotlin's Function type without members.
 */
package unnamed;

import kotlin.Function;

public interface Selectable extends Function {
}
