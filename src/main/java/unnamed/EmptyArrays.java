/*
 * Holds one shared zero-length Continuation array to reuse wherever an empty one is needed.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class EmptyArrays {
    public static final Continuation[] EMPTY_ARRAY = new Continuation[0];
}
