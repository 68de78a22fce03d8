/*
 * Sets a view's four bounds through View.setLeftTopRightBottom, and after the first
 * NoSuchMethodError turns a static flag off so every later call returns without trying.
 */
package unnamed;

import android.view.View;

public abstract class LayoutCompatView extends ViewBoundsHelper {
    /**
     * Static, so one failure disables the call for all instances; nothing shown sets it back to
     * true.
     */
    public static boolean nativeLayoutAvailable = true;

    @Override
    public void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        if (!nativeLayoutAvailable) {
            return;
        }
        try {
            LayoutImpl.setBounds(v, left, top, right, bottom);
        } catch (NoSuchMethodError ex) {
            // The platform method is missing; stop trying.
            nativeLayoutAvailable = false;
        }
    }

    public abstract static class LayoutImpl {
        public static void setBounds(View v, int left, int top, int right, int bottom) {
            v.setLeftTopRightBottom(left, top, right, bottom);
        }
    }
}
