package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class NestedScrollHelper {
    public int touchAxes;   // of ScrollAxis bit constants, OR'd together
    public int nonTouchAxes;   // of ScrollAxis bit constants, OR'd together


    public NestedScrollHelper(ViewGroup view) {
    }

    /**
     * A scroll counts as active while either touch or non-touch axes are set.
     */
    public int getScrollAxes() {
        return this.touchAxes | this.nonTouchAxes;
    }

    public void onScrollAccepted(View child, View target, int axes) {
        this.setScrollAxes(child, target, axes, 0);
    }


    // type 1 is non-touch input, anything else is touch input
    public void setScrollAxes(View child, View target, int axes, int type) {
        if (type == 1) {
            this.nonTouchAxes = axes;
        } else {
            this.touchAxes = axes;
        }
    }

    public void onScrollStopped(View target) {
        this.stopScroll(target, 0);
    }


    /**
     * Clears only the given input type's axes; the other type keeps its own.
     */
    public void stopScroll(View target, int type) {
        if (type == 1) {
            this.nonTouchAxes = View.SCROLL_AXIS_NONE;
        } else {
            this.touchAxes =  View.SCROLL_AXIS_NONE;
        }
    }


}
