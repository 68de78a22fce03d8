/*
 * Forwards asMap to a wrapped ItemMapSource unchanged and also carries a Function0 callback that
 * runAction invokes with no arguments, discarding its return value.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.functions.Function0;

public final class ActionMapProvider implements ItemMapSource {
   public final ItemMapSource delegate;
   public final Function0 action;

   @Override
   public Map asMap() {
      return this.delegate.asMap();
   }

   public final void runAction() {
      this.action.invoke();
   }

   public ActionMapProvider(ItemMapSource delegate, Function0 action) {
      this.delegate = delegate;
      this.action = action;
   }
}
