/*
 * Marker interface that types an implementation as a Kotlin Function without adding members.
 */
package unnamed;

import kotlin.Function;

public interface Scannable extends Function {
}
