/*
 * Applies shortcut, tooltip, content-description, icon-tint and action-provider settings to an
 * Android MenuItem, choosing the route by the item's runtime type. Each static setter first checks
 * for bx7 and calls the matching method on it. Any other item goes to the nested helper a, which
 * calls the framework MenuItem method directly. Action providers differ: for items that are not
 * bx7, the code only logs a warning and returns a value without change or lookup.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MenuItem;

public abstract class MenuItemCompat {

    /**
     * Each method forwards its arguments unchanged to the framework MenuItem setter of the same
     * name and returns that call's result. The outer class uses it for items that are not bx7.
     */
    public abstract static class a {
        public static MenuItem setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
            return item.setAlphabeticShortcut(alphaChar, alphaModifiers);
        }

        public static MenuItem setContentDescription(MenuItem item, CharSequence contentDescription) {
            return item.setContentDescription(contentDescription);
        }

        public static MenuItem setIconTintList(MenuItem item, ColorStateList tint) {
            return item.setIconTintList(tint);
        }

        public static MenuItem setIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
            return item.setIconTintMode(tintMode);
        }

        public static MenuItem setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
            return item.setNumericShortcut(numericChar, numericModifiers);
        }

        public static MenuItem setTooltipText(MenuItem item, CharSequence tooltipText) {
            return item.setTooltipText(tooltipText);
        }
    }

    /**
     * Both branches receive identical arguments and only the receiver type differs. The return
     * value of either call is discarded, so these outer setters return nothing.
     */
    public static void setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
        if (item instanceof bx7) {
            ((bx7) item).setNumericShortcut(numericChar, numericModifiers);
        } else {
            a.setNumericShortcut(item, numericChar, numericModifiers);
        }
    }

    public static void setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
        if (item instanceof bx7) {
            ((bx7) item).setAlphabeticShortcut(alphaChar, alphaModifiers);
        } else {
            a.setAlphabeticShortcut(item, alphaChar, alphaModifiers);
        }
    }

    public static void setTooltipText(MenuItem item, CharSequence tooltipText) {
        if (item instanceof bx7) {
            ((bx7) item).setTooltipText(tooltipText);
        } else {
            a.setTooltipText(item, tooltipText);
        }
    }

    public static void setContentDescription(MenuItem item, CharSequence contentDescription) {
        if (item instanceof bx7) {
            ((bx7) item).setContentDescription(contentDescription);
        } else {
            a.setContentDescription(item, contentDescription);
        }
    }

    public static void setIconTintList(MenuItem item, ColorStateList iconTintList) {
        if (item instanceof bx7) {
            ((bx7) item).setIconTintList(iconTintList);
        } else {
            a.setIconTintList(item, iconTintList);
        }
    }

    public static void setIconTintMode(MenuItem item, PorterDuff.Mode iconTintMode) {
        if (item instanceof bx7) {
            ((bx7) item).setIconTintMode(iconTintMode);
        } else {
            a.setIconTintMode(item, iconTintMode);
        }
    }

    /**
     * Returns the result of setSupportActionProvider for bx7 items. Any other item is logged and
     * handed back unchanged, so a caller can chain on the result either way.
     */
    public static MenuItem setActionProvider(MenuItem item, b5 supportActionProvider) {
        if (item instanceof bx7) {
            return ((bx7) item).setSupportActionProvider(supportActionProvider);
        }
        Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
        return item;
    }

    /**
     * Yields null for items that are not bx7, after logging, so callers must null-check the result
     * for plain framework items.
     */
    public static b5 getActionProvider(MenuItem item) {
        if (item instanceof bx7) {
            return ((bx7) item).getSupportActionProvider();
        }
        Log.w("MenuItemCompat", "getActionProvider: item does not implement SupportMenuItem; returning null");
        return null;
    }
}
