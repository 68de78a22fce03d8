package unnamed;

/**
 * p2 must be an ActionContext, or the cast throws ClassCastException.
 */
public final class ArgInvoker implements BinaryInvokable {
   @Override
   public final Object invoke(Object p1, Object p2) {
      ArgumentCheck.check(p1);
      return ActionRunners.create(null, (ActionContext) p2);
   }

}
