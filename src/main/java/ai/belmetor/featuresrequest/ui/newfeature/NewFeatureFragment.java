/*
 * Runs the form for writing a new feature request: title, description, name and email fields, with
 * live checks as the user types and the sending handed to a NewFeaturePresenter that receives this
 * fragment as its NewFeatureView. initViews looks up the views, wires the watchers and focus
 * handlers, builds the presenter, calls its init and only then stores it in the shared presenter
 * field. The title and email watchers together decide whether the toolbar's submit action is
 * enabled. updateFieldState holds the common error styling used by the watchers and by the
 * getTitle and validateEmail checks. Leaving with text in any field goes through a discard dialog.
 */
package ai.belmetor.featuresrequest.ui.newfeature;

import ai.belmetor.featuresrequest.ui.FeaturesRequestActivity;
import ai.belmetor.featuresrequest.ui.custom.ActionItem;
import ai.belmetor.featuresrequest.ui.custom.BaseFeatureFragment;
import ai.belmetor.featuresrequest.ui.custom.FeatureSnackbar;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.AttrResolver;
import unnamed.SoftKeyboardUtils;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.PlaceHolderUtils;
import ai.belmetor.library.util.SimpleTextWatcher;
import ai.belmetor.library.view.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.ActivityFlag;
import unnamed.FeatureRequestAttrIds;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.FeatureFlags;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.NewFeaturePresenter;
import unnamed.NewFeatureView;
import unnamed.FeatureRequestStringIds;
import unnamed.ThemedAlertBuilder;
import unnamed.ViewInsetsUtils;
import unnamed.ViewTintUtils;
import androidx.core.content.ContextCompat;

/**
 * Implements NewFeatureView so the presenter can read the fields, show errors and drive
 * navigation; the view fields below stay null until initViews runs, which is why each handler
 * checks them first.
 */
public class NewFeatureFragment extends BaseFeatureFragment implements NewFeatureView, View.OnClickListener, ActivityFlag {

    public RelativeLayout rootLayout;
    public TextInputLayout titleLayout;
    public TextInputLayout detailsLayout;
    public TextInputLayout emailLayout;
    /**
     * Thin lines under each input: focus handlers make them 2 dp and primary-coloured when focused
     * and 1 dp with the theme divider colour otherwise, and updateFieldState recolours them for
     * errors.
     */
    public View nameDivider;
    public View emailDivider;
    public View titleDivider;
    public View descriptionDivider;
    public TextInputEditText titleEditText;
    public TextInputEditText descriptionEditText;
    public TextInputEditText nameEditText;
    public TextInputEditText emailEditText;

    /**
     * The email watcher shows this while the email box is empty and hides it once the box holds
     * any character; hideEmailFields also hides it.
     */
    public TextView placeholderView;
    public TextInputLayout secondaryLayout;

    /**
     * The toolbar's text action view, looked up by its string id; while it is null,
     * updateSubmitButton does nothing.
     */
    public TextView submitButton;

    @Override
    public int getLayout() {
        return LayoutIds.newFeatureLayout;
    }

    @Override
    public String getToolbarTitle() {
        return getLocalizedString(FeatureRequestStringIds.newFeatureTitle);
    }

    @Override
    public ActionItem createToolbarAction() {
        // The icon action does not close the screen itself: it opens the discard dialog only when
        // some field has text, and with an empty form this callback does nothing further.
        return new ActionItem(DrawableIds.actionIcon, FeatureRequestStringIds.closeAction, new ActionItem.ActionCallback() {
            @Override
            public void execute() {
                confirmDiscardIfDirty();
            }
        }, ActionItem.ItemType.ICON);
    }

    @Override
    public void addMenuItems() {
        actionItems.add(new ActionItem(DrawableIds.submitIcon, FeatureRequestStringIds.submitAction, new ActionItem.ActionCallback() {
            @Override
            public void execute() {
                // Covers taps that arrive before initViews has stored the presenter.
                if (presenter != null) {
                    ((NewFeaturePresenter) presenter).submitFeature();
                }
            }
        }, ActionItem.ItemType.TEXT));
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) view.findViewById(IdRes.rootLayout);
        // Inset padding is applied only above API level 34, with the four flags passed as they
        // stand.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE && rootLayout != null) {
            ViewInsetsUtils.applyInsetPadding(rootLayout, true, false, true, true);
        }
        titleLayout = (TextInputLayout) view.findViewById(IdRes.titleLayout);
        if (titleLayout != null) {
            // The trailing asterisk marks the title as required; the email hint gets the same mark
            // below, and setEmailRequired may later drop it.
            titleLayout.setHint(getLocalizedString(FeatureRequestStringIds.titleHint) + "*");
        }
        detailsLayout = (TextInputLayout) view.findViewById(IdRes.descriptionLayout);
        secondaryLayout = (TextInputLayout) view.findViewById(IdRes.secondaryLayout);
        emailLayout = (TextInputLayout) view.findViewById(IdRes.emailLayout);
        if (emailLayout != null) {
            emailLayout.setHint(getLocalizedString(FeatureRequestStringIds.emailHint) + "*");
        }
        titleEditText = (TextInputEditText) view.findViewById(IdRes.titleEditText);
        descriptionEditText = (TextInputEditText) view.findViewById(IdRes.descriptionEditText);
        nameEditText = (TextInputEditText) view.findViewById(IdRes.nameEditText);
        emailEditText = (TextInputEditText) view.findViewById(IdRes.emailEditText);
        titleDivider = view.findViewById(IdRes.titleDivider);
        descriptionDivider = view.findViewById(IdRes.descriptionDivider);
        nameDivider = view.findViewById(IdRes.nameDivider);
        emailDivider = view.findViewById(IdRes.emailDivider);
        placeholderView = (TextView) view.findViewById(IdRes.placeholderText);
        // All four layouts start tinted with the configured primary colour; focus and error
        // handling switch between this and the error colour.
        ViewTintUtils.tintLayout(titleLayout, SettingsManager.getInstance().getPrimaryColor());
        ViewTintUtils.tintLayout(detailsLayout, SettingsManager.getInstance().getPrimaryColor());
        ViewTintUtils.tintLayout(secondaryLayout, SettingsManager.getInstance().getPrimaryColor());
        ViewTintUtils.tintLayout(emailLayout, SettingsManager.getInstance().getPrimaryColor());

        NewFeaturePresenter newFeaturePresenter = new NewFeaturePresenter(this);
        bindListeners();
        // The hint snackbar is scheduled only on first creation, so a state restore such as a
        // rotation does not show it again.
        if (savedInstanceState == null) {
            scheduleToast();
        }
        submitButton = (TextView) findActionView(FeatureRequestStringIds.submitAction);
        // Submit starts disabled; only the title and email watchers enable it again.
        updateSubmitButton(false);
        // init runs before the presenter field is assigned, so if that field is still null then,
        // any text set into the email field during init reaches the email watcher while its
        // presenter check ends it early.
        newFeaturePresenter.init();
        presenter = newFeaturePresenter;
    }

    /**
     * Enabled state and text colour change together: white when enabled, the platform's darker
     * gray when disabled.
     */
    private void updateSubmitButton(Boolean enable) {
        if (submitButton != null) {
            if (enable) {
                submitButton.setEnabled(true);
                submitButton.setTextColor(getResources().getColor(android.R.color.white));

            } else {
                submitButton.setEnabled(false);
                submitButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        }
    }

    private void bindListeners() {
        // Local copies of the title and email fields let each watcher read the other field; the
        // name field only restyles its divider on focus.
        TextInputEditText finalTitleEditText = titleEditText;
        TextInputEditText finalEmailEditText = emailEditText;
        if (finalTitleEditText != null) {
            finalTitleEditText.setOnFocusChangeListener((view, hasFocus) -> {
                onTitleFocusChange(view, hasFocus);
            });

            finalTitleEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    if (finalTitleEditText != null) {
                        if (finalTitleEditText.getText() != null && finalTitleEditText.getText().toString().trim().isEmpty()) {
                            updateFieldState(true, titleLayout, titleDivider, getLocalizedString(FeatureRequestStringIds.titleRequiredError));
                            updateSubmitButton(false);
                        } else {
                            updateFieldState(false, titleLayout, titleDivider, getLocalizedString(FeatureRequestStringIds.titleRequiredError));
                            if (FeatureFlags.getInstance().isEmailEnabled() && FeatureFlags.getInstance().isEmailRequired()) {
                                // If the email field is missing, the button is left as it was.
                                if (finalEmailEditText != null) {
                                    if (finalEmailEditText.getText() != null && !finalEmailEditText.getText().toString().trim().isEmpty() &&
                                            Patterns.EMAIL_ADDRESS.matcher(finalEmailEditText.getText().toString()).matches()) {
                                        updateSubmitButton(true);
                                    } else {
                                        updateSubmitButton(false);
                                    }
                                }
                            } else {
                                updateSubmitButton(true);
                            }
                        }
                    }
                    titleEditText = finalTitleEditText;
                }
            });
        }

        if (descriptionEditText != null) {
            descriptionEditText.setOnFocusChangeListener((view, hasFocus) -> {
                onDescriptionFocusChange(view, hasFocus);
            });
        }

        if (nameEditText != null) {
            nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (getContext() != null && nameDivider != null) {
                        if (hasFocus) {
                            // The height is changed on the existing layout params, so the
                            // requestLayout call below is what makes the new height take effect.
                            nameDivider.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 2);
                            nameDivider.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
                        } else {
                            nameDivider.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 1);
                            nameDivider.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.dividerColor));
                        }
                        nameDivider.requestLayout();
                        nameDivider = nameDivider;
                    }
                }
            });
        }

        if (finalEmailEditText != null) {
            finalEmailEditText.setOnFocusChangeListener((view, hasFocus) -> {
                onEmailFocusChange(view, hasFocus);
            });

            finalEmailEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Nothing runs until the presenter is stored, including the placeholder toggle
                    // below.
                    if (presenter == null) {
                        return;
                    }
                    // Text equal to the presenter's stored user email skips validation, so that
                    // address raises no error and leaves the button unchanged. When email is
                    // optional and the box is blank, the error is cleared and the input counts as
                    // valid.
                    if (FeatureFlags.getInstance().isEmailEnabled() && !s.toString().equals(((NewFeaturePresenter) presenter).getUserEmail())) {
                        boolean emailSkipped = !FeatureFlags.getInstance().isEmailRequired() && s.toString().trim().isEmpty();
                        if (emailSkipped) {
                            updateFieldState(false, emailLayout, emailDivider, null);
                        }
                        // validateEmail checks and restyles in one call: an invalid address shows
                        // the error and pulls focus back to the email box on each keystroke. A
                        // valid or skipped email enables submit only if the title is non-blank;
                        // otherwise the button is left unchanged.
                        if (emailSkipped || validateEmail() != null) {
                            if (finalTitleEditText != null && finalTitleEditText.getText() != null && !finalTitleEditText.getText().toString().trim().isEmpty()) {
                                updateSubmitButton(true);
                            }
                        } else {
                            updateSubmitButton(false);
                        }
                    }

                    if (placeholderView != null) {
                        // This checks the raw text, so a single space already hides the
                        // placeholder.
                        if (!TextUtils.isEmpty(s.toString())) {
                            placeholderView.setVisibility(View.GONE);
                        } else {
                            placeholderView.setVisibility(View.VISIBLE);
                        }
                    }
                    emailEditText = finalEmailEditText;
                }
            });
        }

    }

    /**
     * Focus widens the divider to 2 dp and keeps the error colour while an error is enabled, so
     * focusing does not hide a pending error. Losing focus returns both to normal colours and 1
     * dp, even while the error message is still set.
     */
    private void onTitleFocusChange(View v, boolean hasFocus) {
        if (getContext() != null && titleDivider != null && titleLayout != null) {
            if (hasFocus) {
                titleDivider.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 2);
                if (titleLayout.isErrorEnabled()) {
                    ViewTintUtils.tintLayout(titleLayout, ContextCompat.getColor(getContext(), ColorIds.errorColor));
                    titleDivider.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.errorColor));
                } else {
                    ViewTintUtils.tintLayout(titleLayout, SettingsManager.getInstance().getPrimaryColor());
                    titleDivider.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
                }
            } else {
                ViewTintUtils.tintLayout(titleLayout, SettingsManager.getInstance().getPrimaryColor());
                titleDivider.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.dividerColor));
                titleDivider.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 1);
            }
            titleDivider.requestLayout();
            titleDivider = titleDivider;
        }
    }

    /**
     * Same pattern as the title handler for the description field, except that only the divider
     * has to exist for it to run.
     */
    private void onDescriptionFocusChange(View v, boolean hasFocus) {
        if (getContext() != null && descriptionDivider != null) {
            if (hasFocus) {
                descriptionDivider.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 2);
                if (detailsLayout != null && detailsLayout.isErrorEnabled()) {
                    ViewTintUtils.tintLayout(detailsLayout, ContextCompat.getColor(getContext(), ColorIds.errorColor));
                    descriptionDivider.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.errorColor));
                } else {
                    ViewTintUtils.tintLayout(detailsLayout, SettingsManager.getInstance().getPrimaryColor());
                    descriptionDivider.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
                }
            } else {
                ViewTintUtils.tintLayout(detailsLayout, SettingsManager.getInstance().getPrimaryColor());
                descriptionDivider.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.dividerColor));
                descriptionDivider.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 1);
            }
            descriptionDivider.requestLayout();
            descriptionDivider = descriptionDivider;
        }
    }

    private void onEmailFocusChange(View v, boolean hasFocus) {
        if (getContext() != null && emailDivider != null) {
            if (hasFocus) {
                emailDivider.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 2);
                if (emailLayout != null && emailLayout.isErrorEnabled()) {
                    // The secondary layout's error state is switched on or off to match the email
                    // layout's, as a side effect of focusing the email box.
                    if (secondaryLayout != null) {
                        secondaryLayout.setErrorEnabled(true);
                    }
                    ViewTintUtils.tintLayout(emailLayout, ContextCompat.getColor(getContext(), ColorIds.errorColor));
                    emailDivider.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.errorColor));
                } else {
                    if (secondaryLayout != null) {
                        secondaryLayout.setErrorEnabled(false);
                    }
                    ViewTintUtils.tintLayout(emailLayout, SettingsManager.getInstance().getPrimaryColor());
                    emailDivider.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
                }
            } else {
                ViewTintUtils.tintLayout(emailLayout, SettingsManager.getInstance().getPrimaryColor());
                emailDivider.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.dividerColor));
                emailDivider.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 1);
            }
            emailDivider.requestLayout();
        }
    }

    /**
     * Posting to the root view runs the snackbar on a later turn of the main thread, after
     * initViews has finished; with no root view nothing is shown.
     */
    private void scheduleToast() {
        if (rootView == null) {
            return;
        }
        rootView.post(this::showFeatureToast);
    }

    /**
     * False unless all four fields exist; then true when any of them has at least one character.
     * Whitespace counts, so a title of one space still leads to the discard dialog.
     */
    private boolean hasAnyInput() {
        return titleEditText != null && descriptionEditText != null && nameEditText != null && emailEditText != null
                && ((titleEditText.getText() != null && !titleEditText.getText().toString().isEmpty()) ||
                (descriptionEditText.getText() != null && !descriptionEditText.getText().toString().isEmpty()) ||
                (nameEditText.getText() != null && !nameEditText.getText().toString().isEmpty()) ||
                (emailEditText.getText() != null && !emailEditText.getText().toString().isEmpty()));
    }

    private void showFeatureToast() {
        if (getContext() == null) {
            return;
        }
        // A configured placeholder text for this key is preferred, with the localized default
        // passed as its fallback; a null result falls back to the same default.
        String toastMessage =
                PlaceHolderUtils.getPlaceHolder(
                        BelmetorCustomTextPlaceHolder.Key.FEATURES_REQUEST_ADD_FEATURE_TOAST,
                        getLocalizedString(FeatureRequestStringIds.addFeatureToast));
        // The duration passed here is replaced by the explicit 3000 ms set below.
        FeatureSnackbar bottomSnackbar = FeatureSnackbar.make(rootLayout,
                toastMessage != null ? toastMessage : getLocalizedString(FeatureRequestStringIds.addFeatureToast),
                0);
        bottomSnackbar.setTextColor(Color.WHITE);

        // The icon goes on the right for right-to-left locales and on the left otherwise, at size
        // 24.
        if (LocaleUtils.isRTL(getContext())) {
            bottomSnackbar.setRightIcon(DrawableIds.actionIcon, 24);
        } else {
            bottomSnackbar.setLeftIcon(DrawableIds.actionIcon, 24);
        }
        bottomSnackbar.setDuration(3000);
        View snackbarView = bottomSnackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(ColorIds.snackbarBackground));
        final TextView textView =
                (TextView) snackbarView.findViewById(IdRes.snackbarText);
        // The snackbar is shown only when its text view is found.
        if (textView != null) {
            textView.setTextColor(Color.WHITE);
            bottomSnackbar.show();
        }
    }

    @Override
    public void navigateBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void goBackToFeatures() {
        // Both navigation methods assume the host is FeaturesRequestActivity; another host would
        // fail the cast.
        if (getActivity() != null) {
            ((FeaturesRequestActivity) getActivity()).showThanksScreen();
        }
    }

    @Override
    public void openFeatureDetails() {
        if (getActivity() != null) {
            ((FeaturesRequestActivity) getActivity()).openFeatureDetails();
        }
    }

    @Override
    public void hideSecondaryViews() {
        if (secondaryLayout != null) {
            secondaryLayout.setVisibility(View.GONE);
        }
        if (nameDivider != null) {
            nameDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideEmailFields() {
        if (emailLayout != null) {
            emailLayout.setVisibility(View.GONE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        if (emailDivider != null) {
            emailDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Only the label changes: asterisk when mandatory, plain hint otherwise. Whether the watchers
     * demand an address is read from FeatureFlags, not from this call.
     */
    @Override
    public void setEmailRequired(boolean isMandatory) {
        if (emailLayout != null) {
            if (isMandatory) {
                emailLayout.setHint(getLocalizedString(FeatureRequestStringIds.emailHint) + "*");
            } else {
                emailLayout.setHint(getLocalizedString(FeatureRequestStringIds.emailHint));
            }
        }
    }

    @Override
    public String getDescription() {
        if (descriptionEditText != null) {
            if (descriptionEditText.getText() == null) {
                return "";
            }
            return descriptionEditText.getText().toString();

        }
        return "";
    }

    @Override
    public void setNameText(String name) {
        if (nameEditText != null) {
            nameEditText.setText(name);
        }
    }

    @Override
    public void setEmailText(String email) {
        if (emailEditText != null) {
            emailEditText.setText(email);
        }
    }

    @Override
    public void showToast(int messageRes) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, getString(messageRes), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getName() {
        if (nameEditText != null && nameEditText.getText() != null) {
            return nameEditText.getText().toString();
        }
        return "";
    }

    @Override
    public String getEmail() {
        if (emailEditText != null && emailEditText.getText() != null) {
            return emailEditText.getText().toString();
        }
        return "";
    }

    @Override
    public String getTitle() {
        if (titleEditText == null) {
            return null;
        }
        if (titleDivider != null && titleEditText.getText() != null && !titleEditText.getText().toString().trim().isEmpty()) {
            updateFieldState(false, titleLayout, titleDivider, null);
            return titleEditText.getText().toString();
        } else if (titleDivider != null) {
            updateFieldState(true, titleLayout, titleDivider, getLocalizedString(FeatureRequestStringIds.titleRequiredError));
            titleEditText.requestFocus();
        }
        return null;
    }

    @Override
    public String validateEmail() {
        if (emailEditText == null || emailLayout == null || emailDivider == null) {
            return null;
        }
        if (emailEditText.getText() != null && !emailEditText.getText().toString().trim().isEmpty() &&
                Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
            emailEditText.setError(null);
            updateFieldState(false, emailLayout, emailDivider, null);
            return emailEditText.getText().toString();
        } else {
            updateFieldState(true, emailLayout, emailDivider, getLocalizedString(FeatureRequestStringIds.invalidEmailError));
            emailEditText.requestFocus();
        }
        return null;
    }

    /**
     * Shared error styling for a layout and its divider. Setting an error enables it first and
     * tints both with the error colour; clearing retints to primary, picks the divider colour by
     * whether the layout's edit text has focus, and only then disables the error. Divider height
     * is left to the focus handlers, and nothing happens if the context, layout or divider is
     * null.
     */
    private void updateFieldState(boolean isError, TextInputLayout layout, View divider, String errorString) {
        if (getContext() != null && layout != null && divider != null) {
            if (isError) {
                layout.setErrorEnabled(true);
                layout.setError(errorString);
                ViewTintUtils.tintLayout(layout, ContextCompat.getColor(getContext(), ColorIds.errorColor));
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.errorColor));
            } else {
                ViewTintUtils.tintLayout(layout, SettingsManager.getInstance().getPrimaryColor());
                layout.setError(null);
                if (layout.getEditText() != null && layout.getEditText().isFocused()) {
                    divider.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
                } else {
                    divider.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.dividerColor));
                }
                layout.setErrorEnabled(false);
            }
        }
    }

    @Override
    public boolean isActive() {
        return confirmDiscardIfDirty();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onStop() {
        // Hides the soft keyboard each time the fragment stops.
        super.onStop();
        if (getActivity() != null) {
            SoftKeyboardUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Returns true only when it opened the discard dialog, which hasAnyInput decides.
     */
    public boolean confirmDiscardIfDirty() {
        if (hasAnyInput()) {
            showDiscardDialog();
            return true;
        }
        return false;
    }

    public void showDiscardDialog() {
        // Confirming pops the activity's fragment back stack, leaving the form without sending it;
        // cancelling only closes the dialog. The activity is captured once so the confirm callback
        // does not call getActivity again.
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        new ThemedAlertBuilder(activity)
                .setMessage(getLocalizedString(FeatureRequestStringIds.discardMessage))
                .setPositiveButton(getLocalizedString(FeatureRequestStringIds.discardPositive),
                        (dialog, which) -> {
                            dialog.dismiss();
                            activity.getSupportFragmentManager().popBackStack();
                        })
                .setNegativeButton(getLocalizedString(FeatureRequestStringIds.discardNegative),
                        (dialog, which) -> dialog.dismiss())
                .build();

    }
}
