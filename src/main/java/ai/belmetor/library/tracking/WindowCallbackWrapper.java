/*
 * Wraps a window's existing callback so every window event goes to that delegate unchanged, with
 * one addition for touch events. dispatchTouchEvent runs the delegate first and keeps any
 * throwable it raised, then always calls the touch handler, swallowing that handler's own errors,
 * and finally rethrows the delegate's throwable if there was one. This way an app touch handler
 * that throws still gets reported, and a fault in the reporting hook can never change the event
 * result or replace the app's exception. The wrapped callback stays reachable through getDelegate.
 */
package ai.belmetor.library.tracking;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public class WindowCallbackWrapper implements Window.Callback {
    /**
     * The callback that was in place before wrapping; every method relies on it being non-null.
     */
    private final Window.Callback delegate;

    public WindowCallbackWrapper(Window.Callback delegate) {
        this.delegate = delegate;
    }

    public Window.Callback getDelegate() {
        return delegate;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return delegate.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return delegate.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return delegate.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Holds the delegate's throwable until the touch hook has run, so the hook sees the event
        // even when dispatch fails.
        Throwable pendingError = null;
        boolean result = false;

        try {
            // If this throws, result stays false, but that value is never returned because the
            // throwable is rethrown below.
            result = delegate.dispatchTouchEvent(event);
        } catch (Throwable error) {
            pendingError = error;
        }

        try {
            // Runs after dispatch, so the hook sees the event after the view tree has handled it.
            TouchEventHandler.handleTouchEvent(event);
        } catch (Throwable ignored) {
            // ignore touch hook errors
        }

        if (pendingError != null) {
            // Throws the original throwable, checked or not, so callers see exactly what the
            // delegate raised.
            rethrowUnchecked(pendingError);
        }

        return result;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return delegate.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        delegate.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        delegate.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        delegate.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return delegate.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return delegate.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return delegate.onPreparePanel(featureId, v, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return delegate.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        delegate.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate.onWindowStartingActionMode(callback);
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return delegate.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return delegate.onWindowStartingActionMode(callback, type);
    }

    private void rethrowUnchecked(Throwable throwable) {
        Throwable toThrow = throwable;
        // The explicit throw lets the compiler see this path never completes normally; rethrowAs
        // itself always throws.
        throw WindowCallbackWrapper.<RuntimeException>rethrowAs(toThrow);
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowAs(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails and the original throwable
        // propagates unchanged without being declared or wrapped.
        throw (T) thrown;
    }
}
