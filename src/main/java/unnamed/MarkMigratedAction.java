/*
 * Function object that hands each pair of directory and start time to the given AnrMigrator's
 * markAsMigratedIfNoStartTime; the generic invoke returns Unit because migrate uses it only for
 * its side effect.
 */
package unnamed;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MarkMigratedAction extends FunctionReferenceImpl implements Function1 {
   public MarkMigratedAction(Object receiver) {
      super(1, receiver, AnrMigrator.class, "markAsMigratedIfNoStartTime", "markAsMigratedIfNoStartTime(Lkotlin/Pair;)V", 0);
   }

   public final void invoke(Pair session) {
      ((AnrMigrator) receiver).markAsMigratedIfNoStartTime(session);
   }

   @Override
   public Object invoke(Object o) {
      invoke((Pair) o);
      return Unit.INSTANCE;
   }
}
