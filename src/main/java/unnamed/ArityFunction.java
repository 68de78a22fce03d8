/*
 * Java view of a Kotlin function that reports its argument count.
 */
package unnamed;

import kotlin.Function;

public interface ArityFunction extends Function {
    int getArity();
}
