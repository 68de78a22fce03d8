package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the jump button that matches the scroll direction once the list has moved more than 24 dp,
 * and hides both when the list stops at its top or bottom.
 */
public class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    private final Callback helper;
    private final int threshold;

    public InfiniteScrollListener(Context context, Callback helper) {
        this.helper = helper;
        this.threshold = AndroidUtils.dpToPx(context, 24);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > threshold) {
            helper.onScrollDown();
        } else if (dy < -threshold) {
            helper.onScrollUp();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && (!recyclerView.canScrollVertically(-1) || !recyclerView.canScrollVertically(1))) {
            helper.hideButtons();
        }
    }

    public interface Callback {
        void onScrollUp();

        void onScrollDown();

        void hideButtons();
    }
}
