/*
 * Shows the SDK's invocation prompt and sends the user's choice to the matching screen. onCreate
 * either jumps straight to a report form when the intent carries EXTRA_REPORT_TYPE, or, on first
 * creation, stores the items from buildRootItems in NodeTreeCache and puts an
 * InvocationDialogFragment over the content. The fragment calls back onItemSelected with the
 * chosen TreeItem. Its key picks the report form, the feature requests screen or the chats screen,
 * and the activity then finishes. Enter and exit use the platform fade animations.
 */
package ai.belmetor.bug.invocation.invocationdialog;

import ai.belmetor.bug.view.reporting.ReportingContainerActivity;
import ai.belmetor.chat.ChatPlugin;
import ai.belmetor.chat.ui.ChatActivity;
import ai.belmetor.featuresrequest.FeaturesRequestPlugin;
import ai.belmetor.featuresrequest.ui.FeaturesRequestActivity;
import ai.belmetor.library.core.InstabugCore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import unnamed.AnimationProvider;
import unnamed.DialogHeaderItem;
import unnamed.InvocationManager;
import unnamed.NodeTreeCache;
import unnamed.RequestsFeatureChecker;
import unnamed.TreeItem;

/**
 * Hosts the SDK prompt that InvocationManager.show opens: report a bug, send feedback, ask a
 * question, request a feature (while its plugin is registered and the feature enabled).
 */
public class InstabugDialogActivity extends AppCompatActivity
        implements InvocationDialogFragment.Callbacks, AnimationProvider {
    public static final String KEY_BUG = "bug";
    public static final String KEY_FEEDBACK = "feedback";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_FEATURE_REQUESTS = "feature_requests";
    public static final String KEY_CHATS = "chats";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BugReporting.show(type) asks for one form directly, without the prompt.
        if (getIntent().hasExtra(InvocationManager.EXTRA_REPORT_TYPE)) {
            // getIntExtra falls back to the bug form if the extra is present but not an int.
            openReport(getIntent().getIntExtra(InvocationManager.EXTRA_REPORT_TYPE, ReportingContainerActivity.TYPE_BUG));
            // Finishing before any content is set means going back from the form doesn't land on
            // an empty host activity.
            finish();
            return;
        }
        // On recreation the fragment manager restores the dialog fragment itself, so the items and
        // the fragment are set up only the first time; adding again would stack a second dialog.
        if (savedInstanceState == null) {
            NodeTreeCache.setRoot(buildRootItems());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, InvocationDialogFragment.newInstance(
                            getString(com.dranerex.podcastguru.R.string.ibg_invocation_title), true, null))
                    .commit();
        }
    }

    /**
     * Builds the prompt's items in display order: bug, feedback and question always; feature
     * requests only when its plugin is registered and requests are enabled.
     */
    public ArrayList<TreeItem> buildRootItems() {
        ArrayList<TreeItem> items = new ArrayList<>();
        items.add(item(KEY_BUG, com.dranerex.podcastguru.R.string.ibg_invocation_report_bug));
        items.add(item(KEY_FEEDBACK, com.dranerex.podcastguru.R.string.ibg_invocation_feedback));
        items.add(item(KEY_QUESTION, com.dranerex.podcastguru.R.string.ibg_invocation_question));
        if (InstabugCore.getXPlugin(FeaturesRequestPlugin.class) != null && RequestsFeatureChecker.isRequestsEnabled()) {
            items.add(item(KEY_FEATURE_REQUESTS, com.dranerex.podcastguru.R.string.ibg_invocation_feature_requests));
        }
        // The chats entry is the prompt's header, above the list, while the chat plugin is registered.
        if (InstabugCore.getXPlugin(ChatPlugin.class) != null) {
            DialogHeaderItem chats = new DialogHeaderItem();
            chats.setKey(KEY_CHATS);
            chats.setLabel(getString(com.dranerex.podcastguru.R.string.ibg_invocation_chats));
            items.add(chats);
        }
        // Ids and indexes are the final list positions, so they stay consecutive when an optional
        // entry is left out. For example, with no feature-request plugin but with chat, the items
        // are bug 0, feedback 1, question 2 and chats 3.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setId(i);
            items.get(i).setIndex(i);
        }
        return items;
    }

    /**
     * Resolves the label string when the item is built, so the prompt shows text in the activity's
     * current locale.
     */
    private TreeItem item(String key, int label) {
        TreeItem item = new TreeItem();
        item.setKey(key);
        item.setLabel(getString(label));
        return item;
    }

    @Override
    public void onItemSelected(TreeItem item, View... dialogContentView) {
        // A null item returns without finishing, so the prompt stays open.
        if (item == null) {
            return;
        }
        // Each handled key opens its screen and then falls through to finish, so the prompt is not
        // left under the new screen.
        switch (item.getKey()) {
            case KEY_BUG:
                openReport(ReportingContainerActivity.TYPE_BUG);
                break;
            case KEY_FEEDBACK:
                openReport(ReportingContainerActivity.TYPE_FEEDBACK);
                break;
            case KEY_QUESTION:
                openReport(ReportingContainerActivity.TYPE_QUESTION);
                break;
            case KEY_FEATURE_REQUESTS:
                startActivity(new Intent(this, FeaturesRequestActivity.class));
                break;
            case KEY_CHATS:
                startActivity(new Intent(this, ChatActivity.class));
                break;
            default:
                // An unknown key returns before finish, leaving the prompt open.
                return;
        }
        finish();
    }

    /**
     * The type travels under ReportingContainerActivity.EXTRA_REPORT_TYPE, which the form reads in
     * its onCreate.
     */
    public void openReport(int reportType) {
        startActivity(new Intent(this, ReportingContainerActivity.class)
                .putExtra(ReportingContainerActivity.EXTRA_REPORT_TYPE, reportType));
    }

    @Override
    public void onHeaderSelected(TreeItem item) {
    }

    @Override
    public int getEnterAnimation() {
        return android.R.anim.fade_in;
    }

    @Override
    public int getExitAnimation() {
        return android.R.anim.fade_out;
    }
}
