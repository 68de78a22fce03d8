/*
 * Picks the localized spoken word for a checked or an unchecked state from the given resources.
 */
package unnamed;

import android.content.res.Resources;

public final class AccessibilityStateText {
    private AccessibilityStateText() {
    }

    public static String describeChecked(Resources resources, boolean checked) {
        return resources.getString(checked ? SurveyStringIds.checked : SurveyStringIds.notChecked);
    }
}
