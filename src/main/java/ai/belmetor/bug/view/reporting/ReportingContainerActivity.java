/*
 * Shows the report form for the type passed in EXTRA_REPORT_TYPE, lets the user pick one image
 * through the photo picker or open the disclaimers, and submits. The type picks the title and,
 * through typeName, the type string that is sent; any value other than feedback or question is
 * handled as a bug. submit checks the message and hands everything to ReportSubmitter, which sends
 * in the background. It then moves straight to the thanks screen without waiting for the result.
 * Disclaimer list and details are stacked as fragments over the form, so back returns to it.
 */
package ai.belmetor.bug.view.reporting;

import ai.belmetor.bug.view.BelmetorThanksActivity;
import ai.belmetor.bug.view.disclaimer.DisclaimerDetailFragment;
import ai.belmetor.bug.view.disclaimer.DisclaimerListFragment;
import ai.belmetor.common.photopicker.PhotoPickerActivity;
import ai.belmetor.library.settings.SettingsManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import unnamed.Disclaimer;
import unnamed.TitleHost;

/**
 * The report form for a bug, feedback or a question: a message and an optional email, sent with
 * the user attributes; the thanks screen follows.
 */
public class ReportingContainerActivity extends AppCompatActivity implements DisclaimerListFragment.Callbacks, TitleHost {
    public static final String EXTRA_REPORT_TYPE = "report_type";
    public static final int TYPE_BUG = 1;
    public static final int TYPE_FEEDBACK = 2;
    public static final int TYPE_QUESTION = 3;
    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    public static final int REQUEST_ATTACHMENT = 1;

    public int reportType;
    public EditText messageView;
    public EditText emailView;
    public Button attachButton;
    /**
     * Null until an image is picked; a later pick replaces an earlier one.
     */
    public Uri attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibg_report_form);
        // Without the extra the form is a bug report.
        reportType = getIntent().getIntExtra(EXTRA_REPORT_TYPE, TYPE_BUG);
        TextView title = findViewById(R.id.ibg_report_title);
        title.setText(reportType == TYPE_FEEDBACK ? R.string.ibg_invocation_feedback
                : reportType == TYPE_QUESTION ? R.string.ibg_invocation_question
                : R.string.ibg_invocation_report_bug);
        messageView = findViewById(R.id.ibg_report_message);
        emailView = findViewById(R.id.ibg_report_email);
        Button send = findViewById(R.id.ibg_report_send);
        // The send button's text takes the SDK's primary colour.
        send.setTextColor(SettingsManager.getInstance().getPrimaryColor());
        send.setOnClickListener(v -> submit());
        attachButton = findViewById(R.id.ibg_report_attach);
        attachButton.setOnClickListener(v -> startActivityForResult(new Intent(this, PhotoPickerActivity.class), REQUEST_ATTACHMENT));
        findViewById(R.id.ibg_report_disclaimer).setOnClickListener(v -> showFragment(DisclaimerListFragment.newInstance()));
    }

    public void showFragment(Fragment fragment) {
        // Added over the form and put on the back stack, so back pops the fragment and the form
        // underneath keeps its input.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onDisclaimerSelected(Disclaimer disclaimer) {
        showFragment(DisclaimerDetailFragment.newInstance(disclaimer));
    }

    @Override
    public String getName() {
        return String.valueOf(getTitle());
    }

    @Override
    public void setName(String name) {
        setTitle(name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a data Uri counts; a cancelled pick keeps any earlier attachment
        // and the button text.
        if (requestCode == REQUEST_ATTACHMENT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            attachment = data.getData();
            attachButton.setText(R.string.ibg_report_image_attached);
        }
    }

    /**
     * For example, 2 gives "feedback", 3 gives "question", and 1 or any other value gives "bug".
     */
    public static String typeName(int reportType) {
        return reportType == TYPE_FEEDBACK ? "feedback" : reportType == TYPE_QUESTION ? "question" : "bug";
    }

    public void submit() {
        // The message is trimmed first, so a whitespace-only message is rejected with an error on
        // the field and nothing is sent.
        String message = messageView.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            messageView.setError(getString(R.string.ibg_report_message_required));
            return;
        }
        // The application context is passed because the background send outlives this activity,
        // which finishes right after.
        ReportSubmitter.submit(getApplicationContext(), typeName(reportType), message, emailView.getText().toString().trim(),
                attachment);
        startActivity(new Intent(this, BelmetorThanksActivity.class));
        // Finishing means back from the thanks screen doesn't return to the form that was already
        // sent.
        finish();
    }
}
