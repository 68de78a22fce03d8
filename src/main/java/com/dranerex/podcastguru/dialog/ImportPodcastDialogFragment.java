/*
 * Shows a dialog for entering a podcast feed URL. Its only outgoing signal is
 * onDialogConfirmed(dialogId), sent to a listener looked up first on the parent fragment and then
 * on the activity. That listener reads the text through getEnteredUrl or getUrlInput and switches
 * panels with showProgressUi or showError; each leaves one panel visible and hides the other two.
 * The field is prefilled from the provided URL or else from link-like clipboard text. mRootView
 * and mUrlInput are set only in onCreateView, so those public methods and onResume need the view
 * to exist first.
 */
package com.dranerex.podcastguru.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;

import unnamed.AndroidUtils;
import unnamed.FeedException;
import unnamed.DialogResultListener;
import unnamed.PropertyAnimations;

/**
 * Dialog for entering a podcast feed URL. It switches between three mutually exclusive panels
 * (import_ui, cancel_ui, error_ui). It only reports the request, by dialog id, to the nearest
 * DialogResultListener, which is expected to read the URL and drive the panels.
 */
public class ImportPodcastDialogFragment extends DialogFragment {

    /**
     * Root of the inflated layout, null until onCreateView runs; both panel-switching methods find
     * their panels through it.
     */
    public View mRootView;
    public EditText mUrlInput;

    private class TextChangeListener implements TextWatcher {

        /**
         * Remembers the current typeface so setTypeface runs only when the text crosses between
         * empty and non-empty: the first typed character turns it bold once, and later characters
         * change nothing.
         */
        boolean isBold = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().isEmpty() && isBold) {
                mUrlInput.setTypeface(null, Typeface.NORMAL);
                isBold = false;
            }
            else if ( (!s.toString().isEmpty()) && !isBold ) {
                mUrlInput.setTypeface(null, Typeface.BOLD);
                isBold = true;
            }
        }
    }

    /**
     * Null URL or message are stored as null; a null or empty URL later sends onCreateView to the
     * clipboard check instead.
     */
    public static ImportPodcastDialogFragment newInstance(@NonNull String dialogId, @Nullable String providedFeedUrl, @Nullable String importMessage) {
        ImportPodcastDialogFragment frag = new ImportPodcastDialogFragment();

        Bundle args = new Bundle();
        args.putString("dialogId", dialogId);
        args.putString("providedFeedUrl", providedFeedUrl);
        args.putString("importMessage", importMessage);
        frag.setArguments(args);

        return frag;
    }

    /**
     * The parent fragment takes precedence over the activity; null is returned when neither
     * implements the interface, and the import click then does nothing.
     */
    private DialogResultListener findListener() {
        Fragment f = getParentFragment();
        if (f instanceof DialogResultListener) {
            return (DialogResultListener) f;
        }

        FragmentActivity a = getActivity();
        if (a instanceof DialogResultListener) {
            return (DialogResultListener) a;
        }

        return null;
    }

    @NonNull
    public String getEnteredUrl() {
        return mUrlInput.getText().toString();
    }

    /**
     * Not called from this class; the confirming listener calls it to swap the input panel for the
     * cancel panel.
     */
    public void showProgressUi() {
        mRootView.findViewById(R.id.cancel_ui).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.import_ui).setVisibility(View.GONE);
        mRootView.findViewById(R.id.error_ui).setVisibility(View.GONE);
    }

    public void showError(FeedException fe) {
        mRootView.findViewById(R.id.cancel_ui).setVisibility(View.GONE);
        mRootView.findViewById(R.id.import_ui).setVisibility(View.GONE);
        View view = mRootView.findViewById(R.id.error_ui);
        view.setVisibility(View.VISIBLE);

        TextView errorMessage = view.findViewById(R.id.error_message);
        // Every case sets 6 dp except HTML_CONTENT, which uses 2 dp.
        int lineSpacingDp = 6;
        switch (fe.getErrorType()) {
            case NETWORK:
                errorMessage.setText(R.string.error_connect_fail);
                lineSpacingDp = 6;
                break;
            case BAD_FEED_URL:
                errorMessage.setText(R.string.feed_url_is_bad);
                lineSpacingDp = 6;
                break;
            case BAD_HTTP_CODE:
                // The HTTP status from the exception is formatted into the string, so a 404
                // response shows 404 in the message.
                errorMessage.setText(getString(R.string.couldnt_reach_feed_http_code, fe.getHttpCode()));
                lineSpacingDp = 6;
                break;
            case HTML_CONTENT:
                errorMessage.setText(R.string.error_html_detected);
                lineSpacingDp = 2;
                break;
            case BAD_CONTENT:
                errorMessage.setText(R.string.error_feed_malformed);
                lineSpacingDp = 6;
                break;
            default:
                errorMessage.setText(R.string.error_no_podcast);
                lineSpacingDp= 6;
                break;
        }
        // The dp value is converted to pixels with the TextView's own context and added as extra
        // spacing; the 1.0 multiplier leaves the base line height unchanged.
        errorMessage.setLineSpacing(AndroidUtils.dpToPx(errorMessage.getContext(), lineSpacingDp), 1.0f);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_import_podcast, container, false);

        // getArguments is used without a null check, so the fragment must have been built through
        // newInstance.
        final String dialogId = getArguments().getString("dialogId");
        String providedFeedUrl = getArguments().getString("providedFeedUrl");
        String importMessage = getArguments().getString("importMessage");

        mUrlInput = mRootView.findViewById(R.id.rss_feed_url);

        // The watcher is attached before any setText below, so prefilled text is made bold as
        // well.
        mUrlInput.addTextChangedListener(new TextChangeListener());

        // The message is set only when a URL was provided, and it is set even when importMessage
        // is null.
        if (!TextUtils.isEmpty(providedFeedUrl) ) {
            mUrlInput.setText(providedFeedUrl);
            ((TextView)(mRootView.findViewById(R.id.message))).setText(importMessage);

        } else {
            String clip = AndroidUtils.getClipboardText(requireContext());
            if (!TextUtils.isEmpty(clip) && (clip.length() < 512) && clip.startsWith("http")) {
                mUrlInput.setText(clip);
            }
        }

        mRootView.findViewById(R.id.import_button).setOnClickListener((v) -> {
            // Empty input shakes the import panel instead of notifying; no other validation
            // happens here.
            if (TextUtils.isEmpty(getEnteredUrl())) {
                PropertyAnimations.shake(mRootView.findViewById(R.id.import_ui));
            } else {
                DialogResultListener listener = findListener();
                if (listener != null) {
                    listener.onDialogConfirmed(dialogId);
                }
            }
        });

        // Each cancel or dismiss button only dismisses the dialog; none of them tells the
        // listener.
        mRootView.findViewById(R.id.cancel_button).setOnClickListener((v) -> dismiss());
        mRootView.findViewById(R.id.button_cancel_import).setOnClickListener((v) -> dismiss());

        mRootView.findViewById(R.id.button_dismiss_error).setOnClickListener((v) -> dismiss());

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus plus SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard on every resume; the null
        // checks cover a fragment with no dialog window.
        mUrlInput.requestFocus();

        if ( (getDialog() != null) && (getDialog().getWindow() != null) ) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns the same field that getEnteredUrl reads, and is null before onCreateView.
     */
    public static EditText getUrlInput(ImportPodcastDialogFragment frag) {
        return frag.mUrlInput;
    }
}
