/*
 * Form for adding a comment to a feature, whose id comes from the newInstance arguments and is
 * read in onCreate. onCreate creates the FeedbackPresenter. initViews then binds the fields,
 * attaches focus and text listeners, and either asks the presenter to load user info or hides the
 * email and description rows, depending on the email feature flag. The listeners keep the toolbar
 * submit text enabled only while the title and, when presenter.isReady(), the email are
 * acceptable. The submit action hands control to the presenter. The presenter calls back through
 * the ReportView methods here to validate and send the request, show or dismiss the loading
 * dialog, confirm success and leave the screen.
 */
package ai.belmetor.featuresrequest.ui.addcomment;

import ai.belmetor.featuresrequest.ui.FeaturesRequestActivity;
import ai.belmetor.featuresrequest.ui.custom.ActionItem;
import ai.belmetor.featuresrequest.ui.custom.BaseFeatureFragment;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.AttrResolver;
import unnamed.SoftKeyboardUtils;
import ai.belmetor.library.util.SimpleTextWatcher;
import ai.belmetor.library.view.ViewUtils;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.AddCommentRequest;
import unnamed.FeatureRequestAttrIds;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.FeatureFlags;
import unnamed.FeedbackPresenter;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.BelmetorDialog;
import unnamed.ReportView;
import unnamed.FeatureRequestStringIds;
import unnamed.ViewInsetsUtils;
import unnamed.ViewTintUtils;
import androidx.core.content.ContextCompat;

public class AddCommentFragment extends BaseFeatureFragment implements ReportView {

    /**
     * Every view field is checked for null before use, because findViewById returns null when the
     * layout lacks that id.
     */
    @Nullable
    public TextInputLayout titleLayout;
    public TextInputLayout descriptionLayout;
    public TextInputLayout emailLayout;

    public TextInputEditText titleEditText;
    public TextInputEditText descriptionEditText;
    public TextInputEditText emailEditText;

    public View titleUnderline;
    public View descriptionUnderline;
    public View emailUnderline;
    public TextView helperText;
    public TextView submitText;
    @Nullable
    public BelmetorDialog dialog;

    /**
     * Created in onCreate and used without null checks in initViews and the toolbar callbacks, so
     * those rely on onCreate having run first.
     */
    public FeedbackPresenter presenter;

    /**
     * Stays 0 when the fragment has no arguments; it is copied into every AddCommentRequest built
     * in dismiss.
     */
    public long featureId;

    public static AddCommentFragment newInstance(long featureId) {
        AddCommentFragment addCommentFragment = new AddCommentFragment();
        Bundle args = new Bundle();
        // The "featureId" key must match the one onCreate reads back.
        args.putLong("featureId", featureId);
        addCommentFragment.setArguments(args);

        return addCommentFragment;
    }

    @Override
    public int getLayout() {
        return LayoutIds.fragment_add_comment;
    }

    @Override
    public String getToolbarTitle() {
        return getLocalizedString(FeatureRequestStringIds.add_comment_title);
    }

    @Nullable
    @Override
    public ActionItem createToolbarAction() {
        return new ActionItem(
                DrawableIds.close_icon,
                FeatureRequestStringIds.close_action_label,
                new ActionItem.ActionCallback() {
                    @Override
                    public void execute() {
                        presenter.onFinish();
                    }
                },
                ActionItem.ItemType.ICON
        );
    }

    @Override
    public void initViews(final View view, @Nullable final Bundle bundle) {
        titleLayout = view.findViewById(IdRes.title_layout);
        descriptionLayout = view.findViewById(IdRes.description_layout);
        emailLayout= view.findViewById(IdRes.email_layout);

        // EditText fields
        titleEditText = view.findViewById(IdRes.title_edit_text);
        if (titleLayout != null) {
            // The trailing asterisk marks the title as required; setSendEnabled marks the email
            // hint the same way.
            titleLayout.setHint(getLocalizedString(FeatureRequestStringIds.title_hint) + "*");
        }
        descriptionEditText = view.findViewById(IdRes.description_edit_text);
        emailEditText = view.findViewById(IdRes.email_edit_text);
        titleUnderline = view.findViewById(IdRes.title_underline);
        descriptionUnderline = view.findViewById(IdRes.description_underline);
        emailUnderline = view.findViewById(IdRes.email_underline);
        helperText = view.findViewById(IdRes.email_helper_text);

        // Only on API levels above 34 does the root get inset padding; if the root id is not
        // found, this step is skipped.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            RelativeLayout rootView = (RelativeLayout) findViewById(IdRes.add_comment_root);
            if (rootView != null) {
                ViewInsetsUtils.applyInsetPadding(rootView, true, false, true, true);
            }
        }

        ViewTintUtils.tintLayout(titleLayout, SettingsManager.getInstance().getPrimaryColor());
        ViewTintUtils.tintLayout(descriptionLayout, SettingsManager.getInstance().getPrimaryColor());
        ViewTintUtils.tintLayout(emailLayout, SettingsManager.getInstance().getPrimaryColor());

        // Must follow the view lookups, since attachListeners returns early on any null field and
        // would leave fields without listeners.
        attachListeners();


        // With email disabled, the email row and helper text are hidden, and hideUnderlines also
        // hides the whole description layout.
        if (FeatureFlags.getInstance().isEmailEnabled()) {
            presenter.loadUserInfo();
        } else {
            hideOptionalViews();
            hideUnderlines();
        }

        presenter.syncAttachmentState();
        //submit button
        submitText = (TextView) findActionView(FeatureRequestStringIds.submit_label);
        setSubmitEnabled(false);
    }

    /**
     * Removes the description input along with its underline, not just the underline.
     */
    private void hideUnderlines() {
        if (descriptionLayout != null) {
            descriptionLayout.setVisibility(View.GONE);
        }
        if (descriptionUnderline != null) {
            descriptionUnderline.setVisibility(View.GONE);
        }
    }

    private void hideOptionalViews() {
        if (emailLayout != null) {
            emailLayout.setVisibility(View.GONE);
        }
        if (emailUnderline != null) {
            emailUnderline.setVisibility(View.GONE);
        }
        if (helperText != null) {
            helperText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        presenter = new FeedbackPresenter(this);

        if (getArguments() != null) {
            featureId = getArguments().getLong("featureId");
        }
    }

    @Override
    public void onClick(final View view) {
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            SoftKeyboardUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void addMenuItems() {
        // The -1 icon id pairs with ItemType.TEXT to make a text button. Tapping it calls
        // presenter.onViewCreated, which starts the submission flow that ends in the ReportView
        // callbacks below.
        actionItems.add(
                new ActionItem(
                        -1,
                        FeatureRequestStringIds.submit_label, new ActionItem.ActionCallback() {
                    @Override
                    public void execute() {
                        presenter.onViewCreated();
                    }
                }, ActionItem.ItemType.TEXT
                )
        );
    }

    /**
     * Despite the name, this closes the loading dialog if it is on screen; clearInput is the
     * method that shows it.
     */
    @Override
    public void showLoading() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Leaves the form through the activity's back handling. Inside FeaturesRequestActivity, that
     * press is ignored while the current fragment reports an active ActivityFlag.
     */
    @Override
    public void hideLoading() {
        if (getActivity() == null) {
            return;
        }
        getActivity().onBackPressed();
    }

    @Override
    public void showEmptyState() {
        // The vote count is raised before going back, so the details screen underneath is already
        // updated when it reappears.
        if (getActivity() != null && getActivity() instanceof FeaturesRequestActivity) {
            ((FeaturesRequestActivity) getActivity()).refreshFeatureDetails();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void setSendEnabled(boolean isEnabled) {
        // true marks the email as required by adding an asterisk to its hint; false shows the
        // plain hint.
        if (emailLayout == null) {
            return;
        }
        if (isEnabled) {
            emailLayout.setHint(getLocalizedString(FeatureRequestStringIds.email_hint) + "*");
        } else {
            emailLayout.setHint(getLocalizedString(FeatureRequestStringIds.email_hint));
        }
    }

    /**
     * Returns the description text, or an empty string when the field or its text is missing.
     */
    @Override
    public String getMessage() {
        if (descriptionEditText != null && descriptionEditText.getText() != null) {
            return descriptionEditText.getText().toString();
        }
        return "";
    }

    @Override
    public void showSuccess() {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), FeatureRequestStringIds.add_comment_toast_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the given string into the description field rather than showing an error label.
     */
    @Override
    public void showError(String error) {
        if (descriptionEditText != null) {
            descriptionEditText.setText(error);
        }
    }

    /**
     * Puts the given value into the email field. The email watcher compares typed text against
     * presenter.getEmail().
     */
    @Override
    public void showTitle(String title) {
        if (emailEditText != null) {
            emailEditText.setText(title);
        }
    }

    @Override
    public String getEmail() {
        if (emailEditText != null && emailEditText.getText() != null) {
            return emailEditText.getText().toString();
        }
        return "";
    }

    /**
     * Builds the loading dialog on first use and reuses it afterwards; without an attached
     * activity, no dialog is created or shown.
     */
    @Override
    public void clearInput() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (getActivity() != null) {
                dialog = new BelmetorDialog.Builder()
                        .setColor(SettingsManager.getInstance().getPrimaryColor())
                        .setMessage(getLocalizedString(FeatureRequestStringIds.loading_message))
                        .build(getActivity());
                dialog.show();
            }
        }
    }

    /**
     * Builds and submits the request only when the title validates. The email is validated only
     * when presenter.isReady(); otherwise the short-circuit skips validateEmail and sends the
     * email text as typed. For example, with the presenter not ready, a title of "Bug" and an
     * email of "abc", a request (featureId, "Bug", comment, "abc") is still submitted.
     */
    @Override
    public void dismiss() {
        if (validateTitle()) {
            if(!presenter.isReady() || validateEmail()) {
                if (titleEditText != null && descriptionEditText != null && emailEditText != null && titleEditText.getText() != null && descriptionEditText.getText() != null && emailEditText.getText() != null) {
                    String title = titleEditText.getText().toString();
                    String comment = descriptionEditText.getText().toString();
                    String email = emailEditText.getText().toString();

                    AddCommentRequest request = new AddCommentRequest(featureId, title, comment, email);
                    presenter.onSubmit(request);
                }
            }
        }
    }

    /**
     * Enabled shows white text and disabled shows dark gray; a null Boolean would throw on
     * unboxing.
     */
    private void setSubmitEnabled(Boolean submitEnabled) {
        if(submitText != null) {
            if (submitEnabled) {
                submitText.setEnabled(true);
                submitText.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                submitText.setEnabled(false);
                submitText.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        }
    }

    /**
     * Attaches focus listeners and text watchers to the input fields.
     */
    private void attachListeners() {
        // The early returns chain: a missing title field leaves every field without listeners, and
        // a missing description field also leaves the email unwatched.
        if (titleEditText == null) return;

        titleEditText.setOnFocusChangeListener((v, hasFocus) -> onTitleFocusChanged(v, hasFocus));
        if (descriptionEditText == null) return;
        descriptionEditText.setOnFocusChangeListener((v, hasFocus) -> onDescriptionFocusChanged(v, hasFocus));

        if (emailEditText == null) return;
        emailEditText.setOnFocusChangeListener((v, hasFocus) -> onEmailFocusChanged(v, hasFocus));

        // While the presenter is ready and the text differs from presenter.getEmail(), a valid
        // email enables submit only if the title is non-blank, and an invalid one disables it.
        // Each invalid keystroke also shows the email error and refocuses the field through
        // validateEmail. For example, typing "abc" fails the pattern and disables submit. The
        // helper text shows only while the email is empty.
        emailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {


                if (presenter != null){
                    TextInputEditText titleInput = titleEditText;
                    if (presenter.isReady() && !s.toString().equals(presenter.getEmail())) {
                        if (validateEmail()) {
                            if (titleInput != null && titleInput.getText() != null && !titleInput.getText().toString().trim().isEmpty()) {
                                setSubmitEnabled(true);
                            }
                        } else {
                            setSubmitEnabled(false);
                        }
                    }
                    if (helperText == null) return;
                    if (TextUtils.isEmpty(s.toString())) {
                        helperText.setVisibility(View.VISIBLE);
                    } else {
                        helperText.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A non-blank title clears the error. Submit is then enabled outright unless the presenter
        // is ready and an email field exists; in that case the email must be non-blank and match
        // Patterns.EMAIL_ADDRESS. A title of "   " trims to empty, so it shows the required error
        // and disables submit. validateTitle, by contrast, checks emptiness without trimming.
        titleEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                View titleUnderline = AddCommentFragment.this.titleUnderline;
                TextInputEditText emailInput = emailEditText;
                TextInputLayout titleLayout = AddCommentFragment.this.titleLayout;
                if (titleUnderline == null) {
                    return;
                }
                //noinspection ConstantConditions
                if (titleEditText.getText() == null || !titleEditText.getText().toString().trim().isEmpty()) {
                    applyFieldError(false, titleLayout, titleUnderline, getLocalizedString(FeatureRequestStringIds.title_required_error));
                    if (emailInput == null || !presenter.isReady()) {
                        setSubmitEnabled(true);
                    } else {
                        Editable email = emailInput.getText();
                        setSubmitEnabled(email != null && !email.toString().trim().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email.toString()).matches());
                    }
                } else {
                    applyFieldError(true, titleLayout, titleUnderline, getLocalizedString(FeatureRequestStringIds.title_required_error));
                    setSubmitEnabled(false);
                }

                emailEditText = emailInput;
                AddCommentFragment.this.titleLayout = titleLayout;


            }
        });
    }

    /**
     * Focus thickens the underline to 2dp and keeps the error colour if the layout has an error,
     * otherwise it uses the primary colour. Losing focus returns it to 1dp with the theme's
     * underline colour and a primary tint. requestLayout is needed because the height is changed
     * directly on the layout params.
     */
    public final void onTitleFocusChanged(View v, boolean hasFocus) {
        View titleUnderline = this.titleUnderline;
        TextInputLayout titleLayout = this.titleLayout;
        if (getContext() == null || titleUnderline == null) return;
        if (hasFocus) {
            titleUnderline.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 2);
            if (titleLayout != null && titleLayout.isErrorEnabled()) {
                ViewTintUtils.tintLayout(titleLayout, ContextCompat.getColor(getContext(), ColorIds.error_color));
                titleUnderline.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.error_color)); // keep error color
            } else {
                ViewTintUtils.tintLayout(titleLayout, SettingsManager.getInstance().getPrimaryColor());
                titleUnderline.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
            }
        } else {
            ViewTintUtils.tintLayout(titleLayout, SettingsManager.getInstance().getPrimaryColor());
            titleUnderline.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.underline_color_attr));
            titleUnderline.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 1);
        }
        titleUnderline.requestLayout();
        this.titleUnderline = titleUnderline;
        this.titleLayout = titleLayout;
    }


    /**
     * Callers must pass a non-null underline, since only the context and container are checked.
     * When clearing an error, the underline takes the primary colour if the field has focus and
     * the theme colour otherwise, which matches the focus handlers.
     */
    public final void applyFieldError(boolean isError, TextInputLayout container, View underline, String errorMessage) {
        if (getContext() == null || container == null) return;

        TextInputLayout layout = container;
        if(isError) {
            layout.setErrorEnabled(true);
            layout.setError(errorMessage);
            ViewTintUtils.tintLayout(layout, ContextCompat.getColor(getContext(), ColorIds.error_color));
            underline.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.error_color));

        } else {

            ViewTintUtils.tintLayout(layout, SettingsManager.getInstance().getPrimaryColor());
            layout.setError(null);
            EditText editText = layout.getEditText();
            if (editText != null && editText.isFocused()) {
                underline.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
            } else {
                underline.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.underline_color_attr));
            }
            layout.setErrorEnabled(false);

        }
    }

    /**
     * Same 2dp or 1dp underline switch as the title, with no error state to preserve.
     */
    public final void onDescriptionFocusChanged(View v, boolean hasFocus) {
        View descriptionUnderline = this.descriptionUnderline;
        if (getContext() == null || descriptionUnderline == null) return;
        if (hasFocus) {
            descriptionUnderline.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 2);

            descriptionUnderline.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
        } else {
            descriptionUnderline.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.underline_color_attr));
            descriptionUnderline.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 1);
        }
        descriptionUnderline.requestLayout();
        this.descriptionUnderline = descriptionUnderline;
    }

    /**
     * Nothing changes unless both the email and description layouts exist. On focus, the
     * description layout's error flag is set to match the email layout's error state.
     */
    public final void onEmailFocusChanged(View v, boolean hasFocus) {
        View emailUnderline = this.emailUnderline;
        if (getContext() == null || emailUnderline == null) return;


        if(emailLayout != null && descriptionLayout != null) {
            if (hasFocus) {
                emailUnderline.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 2);

                if (emailLayout.isErrorEnabled()) {
                    descriptionLayout.setErrorEnabled(true);

                    ViewTintUtils.tintLayout(emailLayout, ContextCompat.getColor(getContext(), ColorIds.error_color));
                    emailUnderline.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.error_color)); // keep error color
                } else {
                    descriptionLayout.setErrorEnabled(false);
                    ViewTintUtils.tintLayout(emailLayout, SettingsManager.getInstance().getPrimaryColor());
                    emailUnderline.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
                }
            } else {
                ViewTintUtils.tintLayout(emailLayout, SettingsManager.getInstance().getPrimaryColor());
                emailUnderline.setBackgroundColor(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.underline_color_attr));
                emailUnderline.getLayoutParams().height = ViewUtils.convertDpToPx(getContext(), 1);
            }
            emailUnderline.requestLayout();
            this.emailUnderline = emailUnderline;
        }
    }

    /**
     * Returns false without checking anything if the context or title views are missing. Null
     * editor text counts as valid. Empty text sets the error, focuses the title layout and returns
     * false.
     */
    public final boolean validateTitle() {
        View titleUnderline = this.titleUnderline;
        if (getContext() == null || titleEditText == null || titleUnderline == null) {
            return false;
        }

        //noinspection ConstantConditions
        if (titleEditText.getText() != null &&
                TextUtils.isEmpty(titleEditText.getText().toString())) {
            applyFieldError(true, titleLayout, titleUnderline,getLocalizedString(FeatureRequestStringIds.title_required_error));
            if (titleLayout != null) {
                titleLayout.requestFocus();
            }
            titleUnderline.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.error_color));
            return false;
        } else {
            applyFieldError(false, titleLayout,titleUnderline,null);
            this.titleUnderline = titleUnderline;
        }
        return true;
    }

    /**
     * Used by dismiss and by the email watcher. A non-empty match clears the error and returns
     * true; anything else sets the invalid-email error, moves focus to the email field and returns
     * false.
     */
    public final boolean validateEmail(){
        if (emailLayout == null || emailUnderline == null) return false;
        if (emailEditText == null || emailEditText.getText() == null) return false;
        if (!TextUtils.isEmpty(emailEditText.getText().toString()) &&
                Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
            applyFieldError(false, emailLayout, emailUnderline,null);
            return true;
        }

        applyFieldError(true, emailLayout, emailUnderline, getLocalizedString(FeatureRequestStringIds.invalid_email_error));
        emailEditText.requestFocus();
        return false;
    }
}
