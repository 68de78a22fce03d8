/*
 * Delivers values to a receiver in a suspending collect call.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ValueCollector {
    Object collect(ValueReceiver receiver, Continuation continuation);
}
