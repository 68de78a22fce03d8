package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Activity-result contract that wraps an IntentSenderRequest in an Intent for launching and turns
 * the returned code and Intent into an ActivityResult without interpreting either.
 */
public final class IntentSenderContract extends ActivityResultContract {
   public static final IntentSenderContract.Companion Companion = new IntentSenderContract.Companion((DefaultConstructorMarker)null);

   @Override
   public Intent createIntent(Context context, Object input) {
      // The input is cast to IntentSenderRequest, so any other input type throws
      // ClassCastException here.
      Intent intent = (new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")).putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", (IntentSenderRequest) input);
      return intent;
   }

   @Override
   public ActivityResult parseResult(int resultCode, Intent intent) {
      // Passes both values through unchanged, so callers must check the code themselves.
      return new ActivityResult(resultCode, intent);
   }

   /**
    * Holds no members beyond its constructors.
    */
   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
