package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

public final class InsetsHelper {
    private InsetsHelper() {
    }

    // Pads the chosen sides of the view by the insets of the given types, on top of its own padding.
    public static void applyInsets(View view, boolean left, boolean top, boolean right, boolean bottom, int typeMask) {
        final int paddingLeft = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingRight = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(typeMask);
            v.setPadding(paddingLeft + (left ? bars.left : 0), paddingTop + (top ? bars.top : 0),
                    paddingRight + (right ? bars.right : 0), paddingBottom + (bottom ? bars.bottom : 0));
            return insets;
        });
    }
}
