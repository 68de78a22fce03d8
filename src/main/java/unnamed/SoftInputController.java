/*
 * Shows and hides the on-screen keyboard for a view or a window. The constructor picks an
 * implementation once: the insets-based one when given a WindowInsetsController or when running on
 * API 30 (R) or later, and otherwise one that uses only InputMethodManager. show and hide just
 * forward to it. The insets-based class acts through the insets controller first, and then falls
 * back to, or also calls, the InputMethodManager path of its base class.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SoftInputController {
    public final SoftInputImpl impl;

    public static class BaseSoftInputImpl extends SoftInputImpl {
        public final View view;

        /**
         * view may be null, and then hide and show do nothing.
         */
        public BaseSoftInputImpl(View view) {
            this.view = view;
        }

        @Override
        public void hide() {
            View v = this.view;
            if (v != null) {
                ((InputMethodManager) v.getContext().getSystemService("input_method"))
                        .hideSoftInputFromWindow(this.view.getWindowToken(), 0);
            }
        }

        @Override
        public void show() {
            View v = this.view;
            if (v != null) {
                // An editable view takes focus itself; otherwise the keyboard targets whichever
                // view already has focus in the same window.
                if (v.isInEditMode() || v.onCheckIsTextEditor()) {
                    v.requestFocus();
                } else {
                    // Use the view that currently holds focus in this window
                    v = v.getRootView().findFocus();
                }

                // With no focused view, the window's content view becomes the target.
                if (v == null) {
                    v = this.view.getRootView().findViewById(android.R.id.content);
                }
                // Nothing is requested unless the target's window has focus, and the request is
                // posted so it runs from the view's message queue after the current work.
                if (v != null && v.hasWindowFocus()) {
                    View target = v;
                    target.post(() -> ((InputMethodManager) target.getContext().getSystemService("input_method"))
                            .showSoftInput(target, 0));
                }
            }
        }
    }

    public static class InsetsSoftInputImpl extends BaseSoftInputImpl {
        public View hostView;
        public WindowInsetsController windowController;

        /**
         * Built with no view, so the base class paths do nothing and only the given controller
         * acts.
         */
        public InsetsSoftInputImpl(WindowInsetsController controller) {
            super(null);
            this.windowController = controller;
        }

        public InsetsSoftInputImpl(View view) {
            super(view);
            this.hostView = view;
        }

        @Override
        public void hide() {
            // A controller given at construction wins; otherwise the host view's controller is
            // looked up on each call and may be null.
            WindowInsetsController insetsController = this.windowController;
            if (insetsController == null) {
                View v = this.hostView;
                if (v != null) {
                    insetsController = v.getWindowInsetsController();
                } else {
                    insetsController = null;
                }
            }
            if (insetsController != null) {
                // isAnimating stays false unless the listener is called while registered with a
                // type mask that contains the IME; only then is the InputMethodManager hide
                // skipped.
                AtomicBoolean isAnimating = new AtomicBoolean(false);
                WindowInsetsController.OnControllableInsetsChangedListener controllableInsetsChangedListener =
                        (controller, typeMask) -> isAnimating.set((typeMask & WindowInsets.Type.ime()) != 0);
                insetsController.addOnControllableInsetsChangedListener(controllableInsetsChangedListener);
                if (!isAnimating.get()) {
                    View v2 = this.hostView;
                    if (v2 != null) {
                        ((InputMethodManager) v2.getContext().getSystemService("input_method"))
                                .hideSoftInputFromWindow(this.hostView.getWindowToken(), 0);
                    }
                }
                insetsController.removeOnControllableInsetsChangedListener(controllableInsetsChangedListener);
                // Once a controller is found, its hide always runs, and the base hide is used only
                // when there is none.
                insetsController.hide(WindowInsets.Type.ime());
                return;
            }
            super.hide();
        }

        @Override
        public void show() {
            View v = this.hostView;
            if (v != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ((InputMethodManager) v.getContext().getSystemService("input_method")).isActive();
            }
            WindowInsetsController insetsController = this.windowController;
            if (insetsController == null) {
                View v2 = this.hostView;
                if (v2 != null) {
                    insetsController = v2.getWindowInsetsController();
                } else {
                    insetsController = null;
                }
            }
            // Both paths run: first the controller show, then the base class show, which does
            // nothing for an instance built without a view.
            if (insetsController != null) {
                insetsController.show(WindowInsets.Type.ime());
            }
            super.show();
        }
    }

    public abstract static class SoftInputImpl {
        public abstract void hide();

        public abstract void show();
    }

    public SoftInputController(WindowInsetsController windowInsetsController) {
        this.impl = new InsetsSoftInputImpl(windowInsetsController);
    }

    /**
     * WindowInsetsController exists from API 30, so older devices get the InputMethodManager-only
     * implementation.
     */
    public SoftInputController(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.impl = new InsetsSoftInputImpl(view);
        } else {
            this.impl = new BaseSoftInputImpl(view);
        }
    }

    public void hide() {
        this.impl.hide();
    }

    public void show() {
        this.impl.show();
    }
}
