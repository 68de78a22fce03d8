/*
 * Maps names used by the feature-request screens to string resource ids of the app's R class. They
 * are grouped for the list screen, the new-feature form, and the details and add-comment screens.
 * Several names point to the same resource, so editing one resource changes the text wherever any
 * of its names is used.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class FeatureRequestStringIds {
    /**
     * List screen: toolbar, tabs, sort choices, and the votes-count text that FeatureViewHolder
     * formats with a vote count for the row's content description.
     */
    public static final int belmetor_label_login_in_to_vote = R.string.belmetor_label_login_in_to_vote;
    public static final int featuresTitle = R.string.belmetor_features_title;
    public static final int closeTitle = R.string.belmetor_features_close;
    public static final int addFeatureTitle = R.string.belmetor_features_add;
    public static final int tabAllFeatures = R.string.belmetor_features_tab_all;
    public static final int tabMyFeatures = R.string.belmetor_features_tab_mine;
    public static final int sortTopVoted = R.string.belmetor_features_sort_top_voted;
    public static final int sortRecentlyUpdated = R.string.belmetor_features_sort_recent;
    public static final int votesCount = R.string.belmetor_features_votes;

    /**
     * New-feature form. newFeatureTitle reuses the list's add label and closeAction the list's
     * close label.
     */
    public static final int newFeatureTitle = R.string.belmetor_features_add;
    public static final int closeAction = R.string.belmetor_features_close;
    public static final int submitAction = R.string.belmetor_new_feature_submit;
    public static final int titleHint = R.string.belmetor_new_feature_title_hint;
    public static final int emailHint = R.string.belmetor_new_feature_email_hint;
    public static final int titleRequiredError = R.string.belmetor_new_feature_title_required;
    public static final int addFeatureToast = R.string.belmetor_new_feature_toast;
    public static final int invalidEmailError = R.string.belmetor_new_feature_invalid_email;
    public static final int discardMessage = R.string.belmetor_new_feature_discard;
    public static final int discardPositive = R.string.belmetor_new_feature_discard_yes;
    public static final int discardNegative = R.string.belmetor_new_feature_discard_no;
    public static final int postFailed = R.string.belmetor_new_feature_post_failed;

    /**
     * Details and add-comment screens. close_action_label, email_hint, invalid_email_error and
     * submit_label reuse list and form resources. title_hint and title_required_error point to the
     * comment's own hint and required-text strings.
     */
    public static final int toolbarTitle = R.string.belmetor_feature_details_title;
    public static final int voteTitle = R.string.belmetor_feature_details_vote;
    public static final int expandLabel = R.string.belmetor_feature_details_more;
    public static final int collapseLabel = R.string.belmetor_feature_details_less;
    public static final int creatorFallback = R.string.belmetor_feature_details_creator_anonymous;
    public static final int creatorFormat = R.string.belmetor_feature_details_creator;
    public static final int commentsCountFormat = R.string.belmetor_feature_details_comments;
    public static final int voteCountFormat = R.string.belmetor_feature_details_votes;
    public static final int statusChanged = R.string.belmetor_feature_details_status_changed;
    public static final int add_comment_title = R.string.belmetor_add_comment_title;
    public static final int add_comment_toast_message = R.string.belmetor_add_comment_sent;
    public static final int close_action_label = R.string.belmetor_features_close;
    public static final int email_hint = R.string.belmetor_new_feature_email_hint;
    public static final int invalid_email_error = R.string.belmetor_new_feature_invalid_email;
    /**
     * The add-comment sending text, shown while a comment is posted.
     */
    public static final int loading_message = R.string.belmetor_add_comment_sending;
    public static final int submit_label = R.string.belmetor_new_feature_submit;
    public static final int title_hint = R.string.belmetor_add_comment_comment_hint;
    public static final int title_required_error = R.string.belmetor_add_comment_required;

    /**
     * Private constructor, since the class only holds constants.
     */
    private FeatureRequestStringIds() {
    }
}
