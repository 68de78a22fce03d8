/*
 * Wraps an upstream flow as a channel flow with a given context, capacity and overflow policy.
 * Collecting it simply forwards the upstream flow into the collector.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelFlowOperator extends d90 {
   public ChannelFlowOperator(Flow flow, CoroutineContext context, int capacity, BufferOverflow overflow) {
      super(flow, context, capacity, overflow);
   }

   /**
    * Each bit of defaultsMask marks an argument to replace with its default. Bit 2 selects ls1.a
    * for the context, bit 4 selects -3 for the capacity, and bit 8 selects SUSPEND for the
    * overflow. For example, a mask of 6 replaces the context and the capacity but keeps the given
    * overflow.
    */
   public ChannelFlowOperator(Flow flow, CoroutineContext context, int capacity, BufferOverflow overflow, int defaultsMask, DefaultConstructorMarker marker) {
      this(
         flow,
         (defaultsMask & 2) != 0 ? ls1.a : context,
         (defaultsMask & 4) != 0 ? -3 : capacity,
         (defaultsMask & 8) != 0 ? BufferOverflow.SUSPEND : overflow
      );
   }

   @Override
   public a90 i(CoroutineContext context, int capacity, BufferOverflow overflow) {
      // Returns a copy over the same upstream flow d with the new fusion parameters; this instance
      // is left unchanged.
      return new ChannelFlowOperator(this.d, context, capacity, overflow);
   }

   @Override
   public Flow j() {
      return this.d;
   }

   @Override
   public Object q(FlowCollector collector, CoroutineContinuation continuation) {
      // If collect returns the sj3.e() value, it is passed through unchanged. Any other result is
      // reported as Unit.INSTANCE.
      Object result = this.d.collect(collector, continuation);
      return result == sj3.e() ? result : Unit.INSTANCE;
   }
}
