/*
 * Fluent builder that stores the title, message, button labels and listeners, cancelability and
 * button content descriptions in public fields. build() turns these into an AndroidX AlertDialog,
 * shows it if the activity is still alive, and returns it. Theme colors from SettingsManager are
 * applied in an on-show listener, because the dialog's buttons and inner views are only created
 * when it is shown. In full-screen mode the window is made non-focusable before showing, then
 * fullscreen is enabled and focus allowed again.
 */
package unnamed;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.AttrResolver;
import ai.belmetor.library.util.ThemeApplier;

import android.app.Activity;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ThemedAlertBuilder {

    public final Activity activity;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public OnClickListener positiveListener;
    public OnClickListener negativeListener;
    public boolean cancelable = true;

    public String positiveContentDescription;
    public String negativeContentDescription;

    public ThemedAlertBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses the theme's background color unless the theme is null or its color is 0; in those cases
     * AttrResolver reads the color from the activity. Because 0 means unset, a fully transparent
     * color can't be chosen through the theme.
     */
    public int getBackgroundColor(Activity activity) {
        BelmetorTheme theme = SettingsManager.getInstance().getIBGTheme();
        if (theme != null && theme.getBackgroundColor() != 0) {
            return theme.getBackgroundColor();
        } else {
            return AttrResolver.getBackgroundColor(activity);
        }
    }

    public ThemedAlertBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ThemedAlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ThemedAlertBuilder setPositiveButton(String text, OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ThemedAlertBuilder setNegativeButton(String text, OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public ThemedAlertBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ThemedAlertBuilder setPositiveContentDescription(String contentDescription) {
        this.positiveContentDescription = contentDescription;
        return this;
    }

    public ThemedAlertBuilder setNegativeContentDescription(String contentDescription) {
        this.negativeContentDescription = contentDescription;
        return this;
    }

    public AlertDialog build() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogStyles.ALERT_DIALOG_THEME);

        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable);

        // A button is added only when its label is non-null. A label without a listener gets a
        // default handler: the positive one dismisses, and the negative one cancels, which also
        // fires any cancel listener.
        if (positiveText != null) {
            OnClickListener okClickListener;
            if (positiveListener != null) {
                okClickListener = positiveListener;
            } else {
                okClickListener = (dialog, which) -> dialog.dismiss();
            }
            builder.setPositiveButton(positiveText, okClickListener);
        }

        if (negativeText != null) {
            OnClickListener cancelClickListener;
            if (negativeListener != null) {
                cancelClickListener = negativeListener;
            } else {
                cancelClickListener = (dialog, which) -> dialog.cancel();
            }
            builder.setNegativeButton(negativeText, cancelClickListener);
        }

        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        // While this flag is set, the window does not take input focus when it is shown. It is
        // cleared again after fullscreen is enabled below.
        if (InstabugCore.isFullScreen() && window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // Utilizing ThemeApplier to apply the theme colors to the dialog
        dialog.setOnShowListener(d -> {
            // The theme is read from SettingsManager each time the dialog is shown, so a change
            // made after build() still applies.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            ThemeApplier.applyCtaStyle(positiveButton, SettingsManager.getInstance().getIBGTheme());
            ThemeApplier.applyCtaStyle(negativeButton, SettingsManager.getInstance().getIBGTheme());;

            TextView titleView = dialog.findViewById(DialogIds.TITLE);
            TextView messageView = dialog.findViewById(android.R.id.message);
            View background = dialog.findViewById(DialogIds.CONTAINER);

            ThemeApplier.applyPrimaryTextStyle(titleView, SettingsManager.getInstance().getIBGTheme());
            ThemeApplier.applySecondaryTextStyle(messageView, SettingsManager.getInstance().getIBGTheme());;

            if (titleView != null) {
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }

            if (background != null) {
                background.setBackgroundColor(getBackgroundColor(activity));
            }

            // With TalkBack on, the buttons get the configured content descriptions, which are
            // null if never set. The title is marked important and screen-reader focusable so it
            // is announced.
            if (AccessibilityUtils.isTalkBackEnabled()) {
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                btnPositive.setContentDescription(positiveContentDescription);
                btnNegative.setContentDescription(negativeContentDescription);
                if (titleView != null) {
                    titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    titleView.setScreenReaderFocusable(true);
                }
            }
        });

        // Showing is skipped for a finishing or destroyed activity, which has no usable window to
        // attach to. The dialog is still built and returned.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }

        if (InstabugCore.isFullScreen() && window != null) {
            // This runs even when show() was skipped, and the focus flag is cleared only after
            // fullscreen has been enabled.
            FullscreenHelper.enableFullscreen(window);

            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        return dialog;
    }

}
