package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public final class WindowSetup {
    private WindowSetup() {
    }

    // The picker activity shows no UI of its own: its window stays transparent behind the system picker.
    public static void apply(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
