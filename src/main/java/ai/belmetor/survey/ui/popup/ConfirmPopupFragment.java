/*
 * Shows survey popups as themed, non-cancelable alert dialogs built with ThemedAlertBuilder, and
 * routes the positive and negative buttons to the popupCallback field. showPopup wires the buttons
 * to the popup callbacks through the two public handlers. showConfirmPopup wires them to the
 * confirm callbacks through the two private handlers. Nothing is built while the fragment has no
 * activity, and callbacks are skipped while popupCallback is null.
 */
package ai.belmetor.survey.ui.popup;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import unnamed.Survey;
import unnamed.ThemedAlertBuilder;

public class ConfirmPopupFragment extends BasePopupFragment {

    public static ConfirmPopupFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_SURVEY_ARGUMENT", survey);
        ConfirmPopupFragment fragment = new ConfirmPopupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The signature matches DialogInterface.OnClickListener so the method can be passed as a
     * method reference. In showPopup the positive button lands here and the negative button lands
     * in onTertiaryButtonClick, which reports onPopupSecondaryClicked.
     */
    public final void onPrimaryButtonClick(DialogInterface dialog, int which) {
        if (popupCallback != null) {
            popupCallback.onPopupPrimaryClicked();
        }
    }

    public final void onTertiaryButtonClick(DialogInterface dialog, int which) {
        if (popupCallback != null) {
            popupCallback.onPopupSecondaryClicked();
        }
    }

    /**
     * These two handlers are used only by showConfirmPopup. They report confirm events instead of
     * popup events.
     */
    private void onFirstButtonClick(DialogInterface dialog, int which) {
        if (popupCallback != null) {
            popupCallback.onConfirmPrimaryClicked();
        }
    }

    private void onSecondButtonClick(DialogInterface dialog, int which) {
        if (popupCallback != null) {
            popupCallback.onConfirmSecondaryClicked();
        }
    }

    @Override
    public void showPopup(String title, String message, String buttonText, String secondaryText) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Each show method sets the title and message as given and turns cancelation off, so
            // the buttons are the intended way out of the dialog.
            new ThemedAlertBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(buttonText, this::onPrimaryButtonClick)
                    .setNegativeButton(secondaryText, this::onTertiaryButtonClick)
                    .build();
        }
    }

    @Override
    public void showConfirmPopup(String title, String message, String buttonText, String secondaryText) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new ThemedAlertBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(buttonText, this::onFirstButtonClick)
                    .setNegativeButton(secondaryText, this::onSecondButtonClick)
                    .build();
        }
    }
}
