/*
 * Hosts a non-cancelable alert in a dialog-styled activity, asking the user whether to send a
 * report about a frustrating experience. onCreate reads the experience type and id from the
 * intent, asks the presenter for a title resource for that type, builds the dialog and tells the
 * presenter its triggers were shown. The dialog is shown in onResume and cancelled in onPause, so
 * it follows the activity's visibility. Cancel and send go to the presenter as markIgnored and
 * onReported; the other view methods close the dialog, open settings or finish the activity.
 */
package ai.belmetor.bug.proactivereporting.ui;

import ai.belmetor.coreui.base.BaseFragmentActivity;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.util.LocaleUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import unnamed.ActivityStyler;
import unnamed.LayoutRes;
import unnamed.ProactiveBugsModalPresenter;
import unnamed.ProactiveNavigator;
import unnamed.ProactiveReportingView;
import unnamed.StringIds;
import unnamed.ThemedAlertBuilder;
import unnamed.TransitionRes;

public final class ProactiveReportingDialogActivity extends BaseFragmentActivity<ProactiveBugsModalPresenter> implements ProactiveReportingView {
    /**
     * Built once in onCreate and reused across each resume and pause.
     */
    public AlertDialog dialog;
    public String experienceType;
    /**
     * Boxed id from the intent; 0 when the intent has no id extra.
     */
    public Long experienceId;

    @Override
    public void bindViews() {
        // no-op
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.proactive_dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dialog != null) {
            // Show is called only when the dialog is not already on screen.
            Dialog activeDialog = dialog.isShowing() ? null : dialog;

            if (activeDialog != null) {
                activeDialog.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (dialog != null) {
            // Cancels a showing dialog when the activity pauses; onResume shows it again when the
            // activity returns.
            Dialog activeDialog = dialog.isShowing() ? dialog : null;

            if (activeDialog != null) {
                activeDialog.cancel();
            }
        }
    }

    @Override
    public void navigateToSettings() {
        startActivity(ProactiveNavigator.createSettingsIntent(this));
    }

    @Override
    public void hideModal() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void finishActivity() {
        // On API 34 and above the close animation is registered before finish; older versions call
        // finish with no override here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_CLOSE,
                    unnamed.TransitionRes.enterAnim,
                    unnamed.TransitionRes.exitAnim
            );
        }
        finish();
    }

    /**
     * A null resId or a null lookup both give an empty string, so the dialog never gets a null
     * title, message or label; e.g. a null title resource from the presenter yields an empty
     * title.
     */
    public final String resolveStringOrEmpty(Integer resId) {
        String localized = resId != null ? LocaleUtils.getLocaleStringResource(Belmetor.getLocale(this), resId, this) : null;
        return localized == null ? "" : localized;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition is set before super.onCreate: the per-activity API on 34 and above, the
        // older pending-transition call below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    unnamed.TransitionRes.enterAnim,
                    unnamed.TransitionRes.exitAnim
            );
        } else {
            overridePendingTransition(
                    unnamed.TransitionRes.enterAnim,
                    unnamed.TransitionRes.exitAnim
            );
        }
        super.onCreate(savedInstanceState);
        ActivityStyler.applyDialogStyle(this);
        presenter = new ProactiveBugsModalPresenter(this);

        experienceType = getIntent() != null ? getIntent().getStringExtra("frustrating_experience_type") : null;
        // getLongExtra falls back to 0, so experienceId is 0 rather than null when only the id
        // extra is missing; it is null only when there is no intent.
        experienceId = getIntent() != null ? Long.valueOf(getIntent().getLongExtra("frustrating_experience_id", 0L)) : null;


        ThemedAlertBuilder builder = new ThemedAlertBuilder(this);
        // The title resource depends on experienceType and may be null, which resolveStringOrEmpty
        // turns into an empty title.
        Integer modalResId = presenter != null
                ? ((ProactiveBugsModalPresenter) presenter).getForcedRestartValue(experienceType)
                : null;


        // Being non-cancelable, back presses and outside taps do not close it, so the user leaves
        // through cancel or send.
        dialog = builder
                .setTitle(resolveStringOrEmpty(modalResId))
                .setMessage(resolveStringOrEmpty(StringIds.proactive_modal_message))
                .setCancelable(false)
                .setNegativeButton(
                        resolveStringOrEmpty(StringIds.cancel),
                        (dialog1, which) -> {
                            if (presenter != null) {
                                ((ProactiveBugsModalPresenter) presenter).markIgnored();
                            }
                        }
                )
                .setPositiveButton(
                        resolveStringOrEmpty(StringIds.send),
                        (dialog1, which) -> {
                            // Passes along the type and id read from the intent earlier in
                            // onCreate.
                            if (presenter != null) {
                                ((ProactiveBugsModalPresenter) presenter).onReported(experienceType, experienceId);
                            }
                        }
                )
                .build();

        // Recorded once the dialog is built, although it is first displayed in onResume.
        if (presenter != null) {
            ((ProactiveBugsModalPresenter) presenter).markTriggersShown();
        }
    }

    /**
     * Holder for the launch factory; the extra keys it writes are the same ones onCreate reads.
     */
    public static final class Companion {
        public Companion() {
            // no-op
        }

        public final Intent createIntent(Context context, String experienceType, long experienceId) {
            Intent intent = new Intent(context, ProactiveReportingDialogActivity.class);
            intent.putExtra("frustrating_experience_type", experienceType);
            intent.putExtra("frustrating_experience_id", experienceId);

            return intent;
        }

    }

    /**
     * Shared instance through which callers reach createIntent.
     */
    public static final Companion companion = new Companion();
}
