/*
 * Records a continuation's cancellation and guards its resumption with a one-shot flag. A null
 * cause is replaced by a CancellationException naming the continuation. The flag is changed only
 * by compare-and-set through a static field updater, so concurrent callers race safely.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancelledContinuation extends am0 {
   public static final AtomicIntegerFieldUpdater resumedUpdater = AtomicIntegerFieldUpdater.newUpdater(
      CancelledContinuation.class, "_resumed$volatile"
   );
   /**
    * The flag is 0 until resumed and 1 afterwards. The updater finds the field by this exact name
    * string, so renaming the field breaks the updater at class load.
    */
   private volatile int _resumed$volatile = 0;

   public CancelledContinuation(CoroutineContinuation continuation, Throwable cause, boolean handled) {
      super(cause == null ? new CancellationException("Continuation " + continuation + " was cancelled normally") : cause, handled);
   }

   public static final AtomicIntegerFieldUpdater getResumedUpdater() {
      return resumedUpdater;
   }

   // Marks this continuation as resumed; succeeds only once.
   public final boolean makeResumed() {
      return getResumedUpdater().compareAndSet(this, 0, 1);
   }
}
