package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.dranerex.podcastguru.R;

import java.util.function.BooleanSupplier;

/**
 * The jump-to-top and jump-to-bottom buttons of a long list. Scrolling up offers the top button,
 * scrolling down the bottom one; a tap jumps and hides both.
 */
public class InfiniteScrollHelper implements InfiniteScrollListener.Callback {
    private final View jumpTopView;
    private final View jumpBottomView;
    private final BooleanSupplier showButtons;
    private final int baseBottomMargin;

    public InfiniteScrollHelper(View root, Runnable scrollToTop, Runnable scrollToBottom, BooleanSupplier showButtons) {
        this.showButtons = showButtons;
        jumpTopView = root.findViewById(R.id.jump_top);
        jumpBottomView = root.findViewById(R.id.jump_bottom);
        jumpTopView.setOnClickListener(v -> {
            scrollToTop.run();
            hideButtons();
        });
        jumpBottomView.setOnClickListener(v -> {
            scrollToBottom.run();
            hideButtons();
        });
        baseBottomMargin = ((ViewGroup.MarginLayoutParams) jumpBottomView.getLayoutParams()).bottomMargin;
    }

    @Override
    public void onScrollUp() {
        show(jumpTopView, jumpBottomView);
    }

    @Override
    public void onScrollDown() {
        show(jumpBottomView, jumpTopView);
    }

    // Only one button shows at a time: it fades in, or switches at once when the other was showing.
    private void show(View button, View other) {
        if (!showButtons.getAsBoolean()) {
            return;
        }
        if (other.getVisibility() == View.GONE) {
            PropertyAnimations.fadeIn(button, 300, 50);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setAlpha(1f);
        }
        other.setVisibility(View.GONE);
    }

    @Override
    public void hideButtons() {
        PropertyAnimations.fadeOut(jumpTopView, 300, 50);
        PropertyAnimations.fadeOut(jumpBottomView, 300, 50);
    }

    /**
     * Keeps the bottom button above the mini player.
     */
    public void setBottomPadding(int bottomPadding) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) jumpBottomView.getLayoutParams();
        lp.bottomMargin = baseBottomMargin + bottomPadding;
        jumpBottomView.setLayoutParams(lp);
    }
}
