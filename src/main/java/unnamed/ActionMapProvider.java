package unnamed;

import java.util.Map;

/**
 * Forwards asMap to the delegate and invokes the stored action on every runAction call.
 */
public final class ActionMapProvider implements ItemMapSource {
   public final ItemMapSource delegate;
   public final Producer action;

   @Override
   public Map asMap() {
      return this.delegate.asMap();
   }

   public final void runAction() {
      this.action.invoke();
   }

   public ActionMapProvider(ItemMapSource delegate, Producer action) {
      this.delegate = delegate;
      this.action = action;
   }
}
