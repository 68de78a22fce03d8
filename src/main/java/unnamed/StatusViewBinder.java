/*
 * Formats the status name for display and picks its text color.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import ai.belmetor.library.settings.SettingsManager;

/** Shows a feature's status, in the backend's color when it sends one. */
public final class StatusViewBinder {
    private StatusViewBinder() {
    }

    public static void bind(Feature.Status status, String colorCode, TextView view, Context context) {
        if (view == null) {
            return;
        }
        // Splits camel-case names where a lowercase letter meets an uppercase one: InProgress
        // shows as "In Progress", while all-caps names such as OPEN stay unchanged.
        view.setText(status.name().replaceAll("([a-z])([A-Z])", "$1 $2"));
        int color = SettingsManager.getInstance().getPrimaryColor();
        if (colorCode != null && !colorCode.isEmpty()) {
            // An unparsable code keeps the primary color instead of throwing.
            try {
                color = Color.parseColor(colorCode);
            } catch (IllegalArgumentException ignored) {
            }
        }
        view.setTextColor(color);
    }
}
