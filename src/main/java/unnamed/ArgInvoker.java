/*
 * Checks its first argument, then creates an action runner from the second, cast to ActionContext.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ArgInvoker implements Function2 {
   @Override
   public final Object invoke(Object p1, Object p2) {
      ArgumentCheck.check(p1);
      return ActionRunners.create(null, (ActionContext) p2);
   }

}
