/*
 * Starts a coroutine: block, argument and completion go to CoroutineLauncher.create, its result
 * passes through CoroutineLauncher.intercept, and that is resumed with Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineStarter {

   public static final  void startCoroutine(Function2 block, Object arg, Continuation completion) {
      CoroutineLauncher.intercept(CoroutineLauncher.create(block, arg, completion)).resumeWith(Unit.INSTANCE);
   }
}
