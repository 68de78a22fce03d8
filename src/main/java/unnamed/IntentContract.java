/*
 * Hands a caller-built Intent through unchanged for launching, and wraps the returned result code
 * and data Intent in an ActivityResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntentContract extends u5 {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent a(Context context, Object input) {
        // Any input that is not an Intent fails this cast with ClassCastException before the null
        // checks run.
        return createIntent(context, (Intent) input);
    }

    /**
     * Both arguments must be non-null; the context is only checked, and the same Intent object is
     * returned.
     */
    public Intent createIntent(Context context, Intent intent) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(intent);
        return intent;
    }

    @Override
    public ActivityResult c(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
