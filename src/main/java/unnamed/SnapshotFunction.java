/*
 * Adapts SnapshotJob.getSnapshot to a Function2, giving yu2 the arity 2, the target job, and the
 * method's name and signature. The generic invoke casts both arguments and forwards to the typed
 * one, which calls getSnapshot on the receiver.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;
import kotlin.jvm.functions.Function2;

public final class SnapshotFunction extends yu2 implements Function2 {
   public SnapshotFunction(Object target) {
      super(2, target, SnapshotJob.class, "getSnapshot", "getSnapshot(Landroid/content/Context;Lorg/json/JSONObject;)Lai/belmetor/terminations/TerminationSnapshot;", 0);
   }

   public final Snapshot invoke(Context context, JSONObject cachedSnapshot) {
      return ((SnapshotJob)this.receiver).getSnapshot(context, cachedSnapshot);
   }

   @Override
   public Object invoke(Object context, Object cachedSnapshot) {
      return invoke((Context)context, (JSONObject)cachedSnapshot);
   }
}
