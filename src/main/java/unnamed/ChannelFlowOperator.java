package unnamed;

public final class ChannelFlowOperator extends d90 {
   public ChannelFlowOperator(em2 flow, ow0 context, int capacity, f10 overflow) {
      super(flow, context, capacity, overflow);
   }

   /**
    * Each set bit in defaultsMask replaces an argument: 2 sets context to ls1.a, 4 sets capacity
    * to -3, 8 sets overflow to SUSPEND.
    */
   public ChannelFlowOperator(em2 flow, ow0 context, int capacity, f10 overflow, int defaultsMask, ca1 marker) {
      this(
         flow,
         (defaultsMask & 2) != 0 ? ls1.a : context,
         (defaultsMask & 4) != 0 ? -3 : capacity,
         (defaultsMask & 8) != 0 ? f10.SUSPEND : overflow
      );
   }

   @Override
   public a90 i(ow0 context, int capacity, f10 overflow) {
      // Keeps the same upstream flow d and replaces only context, capacity and overflow.
      return new ChannelFlowOperator(this.d, context, capacity, overflow);
   }

   @Override
   public em2 j() {
      return this.d;
   }

   @Override
   public Object q(fm2 collector, CoroutineContinuation continuation) {
      Object result = this.d.collect(collector, continuation);
      // The sj3.e() marker is passed through unchanged; every other result becomes ok8.a.
      return result == sj3.e() ? result : ok8.a;
   }
}
