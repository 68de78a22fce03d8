/*
 * Wraps an AlertDialog that shows a message beside a tinted progress bar. The dialog is built
 * lazily by a DialogInitializer holding this object and the context. The first call to getDialog,
 * isShowing, show or dismiss creates it. applyToBuilder inflates the layout, applies the
 * cancelable flag and binds the views. buildWithDialog is a static route to applyToBuilder. In
 * full-screen mode, show makes the window non-focusable before showing it, then enables full
 * screen and clears that flag.
 */
package unnamed;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.settings.SettingsManager;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class LoadingDialog implements BelmetorDialog {
    public final Lazy dialogLazy;

    public TextView messageView;
    public final int dialogId;

    public ProgressBar progressBar;
    public String message;
    public int progressColor;
    public boolean cancelable;

    public LoadingDialog(final Context context, Integer progressColor, int dialogId, String message, boolean cancelable) {
        this.dialogId = dialogId;
        this.message = message;
        this.cancelable = cancelable;
        // A null color falls back by theme: light gray on the dark theme, black on any other.
        this.progressColor = progressColor != null ? progressColor : isDarkTheme() ? Color.LTGRAY : Color.BLACK;
        // Nothing is inflated here; the dialog is only built when dialogLazy is first read.
        this.dialogLazy = LazyKt.lazy(new DialogInitializer(this, context));
    }

    public static final int getDialogId(LoadingDialog dialog) {
        return dialog.dialogId;
    }

    public final boolean isDarkTheme() {
        return SettingsManager.getInstance().getTheme() == BelmetorColorTheme.BelmetorColorThemeDark;
    }

    public final AlertDialog.Builder applyToBuilder(AlertDialog.Builder builder, Context context) {
        // The layout is inflated with a null parent and then becomes the builder's whole content
        // view.
        View inflate = View.inflate(context, BelmetorLayouts.dialog, null);
        builder.setView(inflate);
        builder.setCancelable(cancelable);

        // The bound views are kept in messageView and progressBar.
        bindViews(inflate);
        return builder;
    }

    public final void bindViews(View layout) {
        messageView = layout.findViewById(BelmetorIds.message);
        // A layout without these ids is tolerated, and that view is left alone.
        if (messageView != null) {
            messageView.setText(message);
        }

        progressBar = layout.findViewById(BelmetorIds.progress);
        if (progressBar != null) {
            // Only the indeterminate drawable is tinted, and only when the bar has one.
            if (progressBar.getIndeterminateDrawable() != null) {
                DrawableUtils.setTint(progressBar.getIndeterminateDrawable(), progressColor);
            }
        }
    }

    public final AlertDialog getDialog() {
        return (AlertDialog) dialogLazy.getValue();
    }

    @Override
    public void show() {
        AlertDialog dialog;

        // The window is kept non-focusable while it first appears. The flag is cleared only after
        // full screen has been applied below.
        if (InstabugCore.isFullScreen()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                );
            }
        }

        dialog = getDialog();
        // A dialog that is already showing is not shown again, but the full-screen step below
        // still runs.
        if (!isShowing()) {
            dialog.show();
        }

        if (InstabugCore.isFullScreen()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                FullscreenHelper.enableFullscreen(window);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    @Override
    public boolean isShowing() {
        return getDialog().isShowing();
    }

    @Override
    public void dismiss() {
        AlertDialog dialog = getDialog();
        // Dismisses only a dialog that is currently showing.
        if (isShowing() && dialog != null) {
            dialog.dismiss();
        }
    }

    public static final AlertDialog.Builder buildWithDialog(LoadingDialog dialog, AlertDialog.Builder builder, Context context) {
        return dialog.applyToBuilder(builder, context);
    }
}
