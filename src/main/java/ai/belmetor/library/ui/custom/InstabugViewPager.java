/*
 * Measures each page with an unbounded height when auto height is on and fixes the pager to the
 * tallest page's height. Otherwise measuring falls through to ViewPager unchanged.
 */
package ai.belmetor.library.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that, with auto height on, takes the height of its tallest page.
 */
public class InstabugViewPager extends ViewPager {
    /**
     * Public and read on every measure pass; setting it directly skips the new layout that
     * setAutoHeight requests.
     */
    public boolean autoHeight;

    public InstabugViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoHeight) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page report its full natural height instead of being
                // clipped to the pager's own height spec.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no children, or only zero-height ones, the parent's height spec is kept as
            // given.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
