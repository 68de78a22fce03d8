/*
 * Shows survey popups as custom-layout dialogs through PopupDialogs.Builder and passes each button
 * press on to the popupCallback field. showPopup uses the alert layout and reports presses as
 * popup events. showConfirmPopup uses the confirm layout and reports them as confirm events. Both
 * methods do nothing while the fragment has no activity, and each callback is skipped while
 * popupCallback is null.
 */
package ai.belmetor.survey.ui.popup;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import unnamed.Survey;
import unnamed.SurveyLayoutIds;

public class AlertPopupFragment extends BasePopupFragment {

    /**
     * Puts the survey into the arguments bundle under KEY_SURVEY_ARGUMENT, so the fragment can be
     * re-created with it. Because it goes through putSerializable, Survey must be Serializable.
     */
    public static AlertPopupFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_SURVEY_ARGUMENT", survey);
        AlertPopupFragment fragment = new AlertPopupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showPopup(String title, String message, String buttonText, String secondaryText) {
        FragmentActivity activity = getActivity();
        // getActivity() is null before the fragment is attached and after it is detached, so no
        // dialog is built at those times.
        if (activity != null) {
            // The Builder holds the activity only weakly. Its show() passes every setting to
            // PopupDialogs.showDialog, which builds nothing if the activity is finishing.
            new PopupDialogs.Builder(activity)
                    .setLayoutResId(SurveyLayoutIds.alertPopup)
                    .setTitle(message)
                    .setPrimaryButtonText(buttonText)
                    .setSecondaryButtonText(secondaryText)
                    .setListener(new PopupDialogs.ActionListener() {
                        @Override
                        public void onPrimaryAction() {
                            if (popupCallback != null) {
                                popupCallback.onPopupPrimaryClicked();
                            }
                        }

                        @Override
                        public void onSecondaryAction() {
                            if (popupCallback != null) {
                                popupCallback.onPopupSecondaryClicked();
                            }
                        }

                        // The tertiary action comes from the layout's close icon and is reported
                        // as the popup being closed. The close click does not dismiss the dialog
                        // itself.
                        @Override
                        public void onTertiaryAction() {
                            if (popupCallback != null) {
                                popupCallback.onPopupClosed();
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void showConfirmPopup(String title, String message, String buttonText, String secondaryText) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new PopupDialogs.Builder(activity)
                    .setLayoutResId(SurveyLayoutIds.confirmPopup)
                    .setTitle(message)
                    .setPrimaryButtonText(buttonText)
                    .setSecondaryButtonText(secondaryText)
                    .setListener(new PopupDialogs.ActionListener() {
                        @Override
                        public void onPrimaryAction() {
                            if (popupCallback != null) {
                                popupCallback.onConfirmPrimaryClicked();
                            }
                        }

                        @Override
                        public void onSecondaryAction() {
                            if (popupCallback != null) {
                                popupCallback.onConfirmSecondaryClicked();
                            }
                        }

                        // Uses the same button-to-callback mapping as showPopup, but calls the
                        // confirm-specific callbacks, so the receiver can tell which kind of popup
                        // a press came from.
                        @Override
                        public void onTertiaryAction() {
                            if (popupCallback != null) {
                                popupCallback.onConfirmClosed();
                            }
                        }
                    })
                    .show();
        }
    }
}
