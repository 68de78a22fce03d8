/*
 * Resolves theme attributes to colour ints, following a resource reference through the theme so
 * theme-dependent colours come out right.
 */
package ai.belmetor.library.util;

import android.content.Context;
import android.util.TypedValue;

public final class AttrResolver {
    private AttrResolver() {
    }

    // An attribute the theme does not set resolves to 0.
    public static int resolveAttributeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // A resource id means the attribute points at a colour resource, which is loaded with the
        // theme; otherwise data holds the colour inline.
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }

    public static int getBackgroundColor(Context context) {
        return resolveAttributeColor(context, android.R.attr.colorBackground);
    }

    public static int getColor(Context context, int attr) {
        return resolveAttributeColor(context, attr);
    }
}
