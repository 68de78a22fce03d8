/*
 * Declares a ValueCollector that can be fused with a coroutine context, capacity and overflow
 * policy, plus a static helper that fills in omitted arguments.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;

public interface yv2 extends ValueCollector {

    ValueCollector fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    abstract class DefaultImpls {

        /**
         * A non-null superMarker fails at once. Otherwise each set bit of defaultsMask replaces
         * one argument: bit 1 the context with ls1.a, bit 2 the capacity with -3, and bit 4 the
         * policy with SUSPEND. Example: mask 6 keeps the given context and replaces the other two.
         */
        public static ValueCollector fuse(yv2 flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int defaultsMask, Object superMarker) {
            if (superMarker != null) {
                Diagnostics.fail("Super calls with default arguments not supported in this target, function: fuse");
                return null;
            }

            if ((defaultsMask & 1) != 0) {
                context = ls1.a;
            }

            if ((defaultsMask & 2) != 0) {
                capacity = -3;
            }

            if ((defaultsMask & 4) != 0) {
                onBufferOverflow = BufferOverflow.SUSPEND;
            }

            return flow.fuse(context, capacity, onBufferOverflow);
        }
    }
}
