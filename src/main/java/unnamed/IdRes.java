/*
 * Short aliases for view ids, mostly defined in the app's R class with a belmetor prefix and one
 * taken from Material Components. Screen code can use these names instead of the prefixed ids. The
 * class only holds constants; the private constructor keeps it from being instantiated.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class IdRes {
    /**
     * Features list screen: fragment container, tabs and pager, sort spinner, toolbar parts, and
     * the list with its loading and empty views and per-row votes, title and status.
     */
    public static final int features_request_fragment_container = R.id.belmetor_features_request_fragment_container;
    public static final int tabLayout = R.id.belmetor_features_tab_layout;
    public static final int tabHolder = R.id.belmetor_features_tab_holder;
    public static final int pager = R.id.belmetor_features_pager;
    public static final int sortHolder = R.id.belmetor_features_sort_holder;
    public static final int sortSpinner = R.id.belmetor_features_sort_spinner;
    public static final int toolbar = R.id.belmetor_toolbar;
    public static final int toolbarClose = R.id.belmetor_toolbar_close;
    public static final int toolbarTitle = R.id.belmetor_toolbar_title;
    public static final int toolbarActions = R.id.belmetor_toolbar_actions;
    public static final int fragmentContent = R.id.belmetor_fragment_content;
    public static final int featuresList = R.id.belmetor_features_list;
    public static final int featuresLoading = R.id.belmetor_features_loading;
    public static final int featuresEmpty = R.id.belmetor_features_empty;
    public static final int featureVotes = R.id.belmetor_feature_votes;
    public static final int featureTitle = R.id.belmetor_feature_title;
    public static final int featureStatus = R.id.belmetor_feature_status;

    /**
     * New-feature form: a layout, edit text and divider for each of the title, description, name
     * and email fields, plus the email placeholder text.
     */
    public static final int rootLayout = R.id.belmetor_new_feature_root;
    public static final int titleLayout = R.id.belmetor_new_feature_title_layout;
    public static final int descriptionLayout = R.id.belmetor_new_feature_description_layout;
    /**
     * The name field's layout, used with nameEditText and nameDivider.
     */
    public static final int secondaryLayout = R.id.belmetor_new_feature_name_layout;
    public static final int emailLayout = R.id.belmetor_new_feature_email_layout;
    public static final int titleEditText = R.id.belmetor_new_feature_title_edit;
    public static final int descriptionEditText = R.id.belmetor_new_feature_description_edit;
    public static final int nameEditText = R.id.belmetor_new_feature_name_edit;
    public static final int emailEditText = R.id.belmetor_new_feature_email_edit;
    public static final int titleDivider = R.id.belmetor_new_feature_title_divider;
    public static final int descriptionDivider = R.id.belmetor_new_feature_description_divider;
    public static final int nameDivider = R.id.belmetor_new_feature_name_divider;
    public static final int emailDivider = R.id.belmetor_new_feature_email_divider;
    public static final int placeholderText = R.id.belmetor_new_feature_email_placeholder;
    /**
     * The only id here from the Material Components library rather than the app's R: the
     * snackbar's own text view.
     */
    public static final int snackbarText = com.google.android.material.R.id.snackbar_text;

    /**
     * Feature details screen: text, creator line, date, status, title, vote holder with count and
     * icon, comment count and icon, add-comment control, timeline list, loading view and root.
     */
    public static final int action = R.id.belmetor_feature_details_text;
    public static final int addComment = R.id.belmetor_feature_details_add_comment;
    public static final int completedLayout = R.id.belmetor_feature_details_vote_holder;
    public static final int count = R.id.belmetor_feature_details_comments_count;
    public static final int description = R.id.belmetor_feature_details_creator;
    /**
     * Same id as features_request_fragment_container, so either name refers to the same container.
     */
    public static final int fragmentContainer = R.id.belmetor_features_request_fragment_container;
    public static final int icon = R.id.belmetor_feature_details_comments_icon;
    public static final int insetsContainer = R.id.belmetor_feature_details_root;
    public static final int list = R.id.belmetor_feature_details_timeline;
    public static final int loading = R.id.belmetor_feature_details_loading;
    public static final int status = R.id.belmetor_feature_details_status;
    public static final int time = R.id.belmetor_feature_details_date;
    public static final int title = R.id.belmetor_feature_details_title;
    public static final int voteCount = R.id.belmetor_feature_details_vote_count;
    public static final int voteIcon = R.id.belmetor_feature_details_vote_icon;
    public static final int voteLayout = R.id.belmetor_feature_details_vote;
    /**
     * Add-comment form. The title_ constants point at the comment body fields, the description_
     * constants at the name fields, and the email_ constants at the email field and its helper
     * text.
     */
    public static final int add_comment_root = R.id.belmetor_add_comment_root;
    public static final int title_layout = R.id.belmetor_add_comment_body_layout;
    public static final int title_edit_text = R.id.belmetor_add_comment_body_edit;
    public static final int title_underline = R.id.belmetor_add_comment_body_underline;
    public static final int description_layout = R.id.belmetor_add_comment_name_layout;
    public static final int description_edit_text = R.id.belmetor_add_comment_name_edit;
    public static final int description_underline = R.id.belmetor_add_comment_name_underline;
    public static final int email_layout = R.id.belmetor_add_comment_email_layout;
    public static final int email_edit_text = R.id.belmetor_add_comment_email_edit;
    public static final int email_underline = R.id.belmetor_add_comment_email_underline;
    public static final int email_helper_text = R.id.belmetor_add_comment_email_helper;

    private IdRes() {
    }
}
