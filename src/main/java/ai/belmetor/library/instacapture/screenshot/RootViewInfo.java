package ai.belmetor.library.instacapture.screenshot;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/** One window's root view, where it sits on screen and its window layout params. */
public final class RootViewInfo {
    private final View view;
    private final Rect rect;
    private final WindowManager.LayoutParams layoutParams;

    public RootViewInfo(View view, Rect rect, WindowManager.LayoutParams layoutParams) {
        this.view = view;
        this.rect = rect;
        this.layoutParams = layoutParams;
    }

    public View getView() {
        return view;
    }

    public Rect getRect() {
        return rect;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public int getLeft() {
        return rect.left;
    }

    public int getTop() {
        return rect.top;
    }

    /** A window above the activity's own one, such as a dialog or a popup. */
    public boolean isOverlayViews() {
        return layoutParams.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }
}
