/*
 * Offers two fallible UI tweaks, each of which catches any Throwable, logs a warning and reports a
 * non-fatal to IBGDiagnostics, so no failure reaches the caller. enableFullscreen hides the status
 * and navigation bars. On API 30 and above it does this through the window's
 * WindowInsetsController and an insets listener that hides the bars again. Below API 30 it uses
 * the legacy system UI visibility flags and a visibility listener that restores them.
 * disableDropdownFocus reaches by reflection into a Spinner's dropdown popup and makes its inner
 * PopupWindow non-focusable.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

import java.lang.reflect.Field;
import kotlin.Unit;

public final class FullscreenHelper {

    public static final FullscreenHelper INSTANCE = new FullscreenHelper();

    public static final void enableFullscreen(Window window) {
        Throwable error = null;
        try {
            Object unit = null;
            // On API 30 and above a null insets controller leaves the window unchanged, and no
            // warning or report is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars());
                    insetsController.hide(WindowInsets.Type.navigationBars());
                    // With this behavior a swipe shows the bars only transiently; the insets
                    // listener below hides them again if they are reported visible.
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    View decorView = window.getDecorView();
                    decorView.setOnApplyWindowInsetsListener((view, windowInsets) ->
                            FullscreenHelper.hideSystemBarsOnInsets(insetsController, view, windowInsets));
                    unit = Unit.INSTANCE;
                }
            } else {
                View decorView2 = window.getDecorView();
                decorView2.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                // Reapplies the same flags whenever the reported visibility has
                // SYSTEM_UI_FLAG_FULLSCREEN cleared.
                decorView2.setOnSystemUiVisibilityChangeListener(visibility -> restoreSystemUiVisibility(decorView2, View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, visibility));
                unit = Unit.INSTANCE;
            }
        } catch (Throwable throwable) {
            error = throwable;
        }
        // When the throwable has no cause, the text null is appended to the warning; the full
        // throwable still goes to IBGDiagnostics.
        if (error != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Couldn't enable fullscreen mode ");
            Throwable cause = error.getCause();
            sb.append(cause != null ? cause.getMessage() : null);
            BelmetorSDKLogger.w("BELMETOR-Core", sb.toString());
            IBGDiagnostics.reportNonFatal(error, "Couldn't enable fullscreen mode");
        }
    }

    // Hides the system bars again whenever they become visible.
    public static WindowInsets hideSystemBarsOnInsets(WindowInsetsController windowInsetsController, View view, WindowInsets windowInsets) {
        // Either bar being visible is enough to hide both, and the insets are returned unchanged
        // rather than replaced.
        if (windowInsets.isVisible(WindowInsets.Type.statusBars()) || windowInsets.isVisible(WindowInsets.Type.navigationBars())) {
            windowInsetsController.hide(WindowInsets.Type.statusBars());
            windowInsetsController.hide(WindowInsets.Type.navigationBars());
        }
        return windowInsets;
    }

    // Reapplies the flags once the fullscreen flag (4) has been cleared.
    public static void restoreSystemUiVisibility(View view, int flags, int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            view.setSystemUiVisibility(flags);
        }
    }

    public static final void disableDropdownFocus(Spinner spinner) {
        Throwable error = null;

        try {
            // getDeclaredField only finds fields declared on that exact class, so the field owner
            // and the popup type are chosen to match the kind of spinner: the AppCompat classes
            // for an AppCompatSpinner, the platform classes otherwise.
            Class spinnerClass = spinner instanceof AppCompatSpinner ? AppCompatSpinner.class : Spinner.class;
            Class popupClass = spinner instanceof AppCompatSpinner ? ListPopupWindow.class : android.widget.ListPopupWindow.class;
            Field declaredField = spinnerClass.getDeclaredField("mPopup");
            declaredField.setAccessible(true);
            Object listPopup = declaredField.get(spinner);
            // If the popup field holds some other type, nothing is changed and no error is logged.
            if (popupClass.isInstance(listPopup)) {
                Field declaredField2 = popupClass.getDeclaredField("mPopup");
                declaredField2.setAccessible(true);
                Object innerPopup = declaredField2.get(listPopup);
                PopupWindow popupWindow = innerPopup instanceof PopupWindow ? (PopupWindow) innerPopup : null;
                if (popupWindow != null) {
                    popupWindow.setFocusable(false);
                } else {
                    return;
                }
            }
        } catch (Throwable throwable) {
            error = throwable;
        }
        if (error != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Couldn't disable dropdown focus ");
            Throwable cause = error.getCause();
            sb.append(cause != null ? cause.getMessage() : null);
            BelmetorSDKLogger.w("BELMETOR-Core", sb.toString());
            IBGDiagnostics.reportNonFatal(error, "Couldn't disable dropdown focus");
        }
    }
}
