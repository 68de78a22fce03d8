/*
 * Shows one feature's details: its text fields, a vote button styled by theme and vote state, and
 * a list of timeline items. The list is loaded through a FeatureDetailsPresenter that onCreate
 * creates with this fragment as its view. newInstance puts the feature into the arguments bundle
 * and onCreate reads it back. initViews then finds the views, binds the feature and asks the
 * presenter for the timeline by feature id. The FeatureDetailsView overrides are the entry points
 * that redraw the list, the loading view or the vote button, and a vote tap is remembered so
 * onDestroy can tell the listener.
 */
package ai.belmetor.featuresrequest.ui.featuredetails;

import ai.belmetor.featuresrequest.ui.addcomment.AddCommentFragment;
import ai.belmetor.featuresrequest.ui.custom.ActionItem;
import ai.belmetor.featuresrequest.ui.custom.BaseFeatureFragment;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.AttrResolver;
import ai.belmetor.library.view.ViewUtils;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.FeatureRequestAttrIds;
import unnamed.ColorIds;
import unnamed.DateFormatter;
import unnamed.DrawableIds;
import unnamed.DrawableTintHelper;
import unnamed.ExpandableTextHelper;
import unnamed.Feature;
import unnamed.FeatureDetailsListener;
import unnamed.FeatureDetailsPresenter;
import unnamed.FeatureDetailsView;
import unnamed.FeatureTimeline;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.ListViewUtils;
import unnamed.StatusChangeItem;
import unnamed.StatusViewBinder;
import unnamed.FeatureRequestStringIds;
import unnamed.TimelineAdapter;
import unnamed.TimelineItem;
import unnamed.ViewInsetsUtils;
import androidx.core.content.ContextCompat;

public class FeatureDetailsFragment extends BaseFeatureFragment
        implements FeatureDetailsView {

    /**
     * showFeatureItems replaces the adapter and items together; items is the list
     * updateVoteVisibility scans.
     */
    public TimelineAdapter adapter;
    public ListView listView;
    public ArrayList items;
    public Feature feature;
    public LinearLayout loadingView;
    public ImageView voteIconView;
    public LinearLayout voteLayout;
    public TextView voteCountView;
    public TextView countView;
    public TextView actionView;
    public TextView titleView;
    public TextView statusView;
    public TextView timeView;
    public TextView descriptionView;
    public LinearLayout completedLayout;

    /**
     * Set on the first vote tap and never cleared, so onDestroy reports a vote whatever the
     * presenter did with the request.
     */
    public boolean voteRequested;
    /**
     * Flipped by the expandable text's toggle callback and passed negated on each bind, so a later
     * bindFeature hands the current state back to the helper.
     */
    public boolean expanded = false;
    public FeatureDetailsListener callback;

    public static FeatureDetailsFragment newInstance(Feature feature, FeatureDetailsListener callback) {
        Bundle args = new Bundle();
        args.putSerializable("key_feature", feature);

        FeatureDetailsFragment fragment = new FeatureDetailsFragment();
        fragment.setDetailsListener(callback);
        fragment.setArguments(args);

        return fragment;
    }

    public FeatureDetailsFragment() {
        items = new ArrayList<TimelineItem>();
        voteRequested = false;
    }

    @Override
    public int getLayout() {
        return LayoutIds.featureDetails;
    }

    @Override
    public String getToolbarTitle() {
        return getLocalizedString(FeatureRequestStringIds.toolbarTitle);
    }


    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // presenter is the base class field set in onCreate; if it or feature is null, the binding
        // and the timeline load below are skipped.
        FeatureDetailsPresenter featurePresenter = (FeatureDetailsPresenter) presenter;

        // Vote views live in the toolbar root view
        if (rootView != null) {
            voteLayout = (LinearLayout) rootView.findViewById(IdRes.voteLayout);
            voteCountView = (TextView) rootView.findViewById(IdRes.voteCount);
            voteIconView = (ImageView) rootView.findViewById(IdRes.voteIcon);
        }
        actionView = (TextView) view.findViewById(IdRes.action);
        titleView = (TextView) view.findViewById(IdRes.title);
        statusView = (TextView) view.findViewById(IdRes.status);
        timeView = (TextView) view.findViewById(IdRes.time);
        descriptionView = (TextView) view.findViewById(IdRes.description);
        TextView addCommentView = (TextView) view.findViewById(IdRes.addComment);
        countView = (TextView) view.findViewById(IdRes.count);
        loadingView = (LinearLayout) view.findViewById(IdRes.loading);
        ImageView iconView = (ImageView) view.findViewById(IdRes.icon);
        listView = (ListView) view.findViewById(IdRes.list);
        completedLayout = (LinearLayout) view.findViewById(IdRes.completedLayout);

        // The test is strictly greater than UPSIDE_DOWN_CAKE, so API 34 itself gets no inset
        // padding.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            LinearLayout insetsLayout = (LinearLayout) findViewById(IdRes.insetsContainer);
            if (insetsLayout != null) {
                ViewInsetsUtils.applyInsetPadding(insetsLayout, true, false, true, true);
            }
        }

        if (iconView != null && getContext() != null)
            iconView.setColorFilter(AttrResolver.getColor(getContext(), FeatureRequestAttrIds.iconColor));

        if (addCommentView != null)
            addCommentView.setOnClickListener(this);

        // create adapter
        adapter = new TimelineAdapter(items, this);

        // set adapter to list view in feature details fragment
        if (listView != null)
            listView.setAdapter(adapter);

        // Binds the header fields at once and starts the timeline load; the list stays empty until
        // showFeatureItems fills it.
        if (featurePresenter != null && feature != null) {
            bindFeature(feature);
            featurePresenter.loadTimeline(feature.getId());

            presenter = featurePresenter;
        }
    }

    @Override
    public ActionItem createToolbarAction() {
        // The close icon runs onCloseClicked, which passes closing to the presenter.
        return new ActionItem(DrawableIds.closeIcon, FeatureRequestStringIds.closeTitle, this::onCloseClicked, ActionItem.ItemType.ICON);
    }

    @Override
    public void addMenuItems() {
        // Taps on this entry run submitVote; its icon resource is -1, and the VOTE type tags it.
        actionItems.add(new ActionItem(-1, FeatureRequestStringIds.voteTitle, this::submitVote, ActionItem.ItemType.VOTE));
    }


    @Override
    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showFeatureItems(FeatureTimeline itemList) {
        if (listView != null) {
            items = new ArrayList<TimelineItem>();
            adapter = new TimelineAdapter(items, this);
            listView.setAdapter(adapter);
            items.addAll(itemList.getItems());
            adapter.notifyDataSetChanged();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            listView.invalidate();
            relayoutList();
        }
    }


    @Override
    public void relayoutList() {
        ListViewUtils.fitListViewHeight(listView);
    }


    public void bindFeature(Feature feature) {
        this.feature = feature;

        if (titleView != null) {
            titleView.setText(feature.getTitle());
        }

        if (actionView != null) {
            // Details count as absent when null, empty, or the text null in any case, such as
            // NULL, and the action view is then hidden.
            if (feature.getDetails() == null ||
                    feature.getDetails().equalsIgnoreCase("null") ||
                    TextUtils.isEmpty(feature.getDetails())) {
                this.actionView.setVisibility(View.GONE);
            } else {
                this.actionView.setVisibility(View.VISIBLE);
                ExpandableTextHelper.setExpandableText(actionView,
                        feature.getDetails(),
                        getLocalizedString(FeatureRequestStringIds.expandLabel),
                        (getLocalizedString(FeatureRequestStringIds.collapseLabel)),
                        !expanded,
                        () -> expanded = !expanded);
            }
        }

        // Both views must exist for this step. A completed feature hides completedLayout and
        // disables the vote layout; any other feature shows and enables them.
        if (completedLayout != null && voteLayout != null) {
            if (feature.isCompleted()) {
                completedLayout.setVisibility(View.GONE);
                voteLayout.setEnabled(false);
            } else {
                completedLayout.setVisibility(View.VISIBLE);
                voteLayout.setEnabled(true);
            }
        }

        // Everything below needs a context for strings, formatting or colors, so a detached
        // fragment still gets its title, details and completion state but nothing more.
        if (getContext() == null) {
            return;
        }

        if (descriptionView != null) {
            // Uses the same absent-value test as the details; when it matches, the fallback string
            // replaces the formatted creator name.
            if (feature.getCreatorName() == null ||
                    feature.getCreatorName().equalsIgnoreCase("null") ||
                    TextUtils.isEmpty(feature.getCreatorName())) {
                descriptionView.setText(getLocalizedString(FeatureRequestStringIds.creatorFallback));
            } else {
                descriptionView.setText(getLocalizedString(FeatureRequestStringIds.creatorFormat, feature.getCreatorName()));
            }
        }

        if (countView != null) {
            // commentsCount fills the format's argument, so incrementVoteCount's increment
            // followed by a rebind updates this text.
            countView.setText(getLocalizedString(FeatureRequestStringIds.commentsCountFormat, feature.getCommentsCount()));
        }

        StatusViewBinder.bind(feature.getStatus(),
                feature.getColorCode(),
                statusView, getContext());

        if (timeView != null) {
            timeView.setText(DateFormatter.format(getContext(), feature.getDate()));
        }


        styleVoteButton(feature);
    }

    /**
     * Posted to the vote layout's message queue, so styling runs later on the UI thread. By then
     * the fragment may be detached, which the isAdded, isRemoving and context checks guard
     * against. The layout's background must be a GradientDrawable, or the cast throws.
     */
    private void styleVoteButton(Feature feature){
        if(voteLayout != null) {
            this.voteLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !isRemoving() && getContext() != null) {
                if (voteLayout != null) {
                    TextView votesCountTextView = voteCountView;
                    if (voteIconView != null && votesCountTextView != null) {
                        voteIconView.setImageResource(DrawableIds.voteIcon);
                        GradientDrawable drawable = (GradientDrawable) voteLayout.getBackground();
                        votesCountTextView.setText(getLocalizedString(FeatureRequestStringIds.voteCountFormat, new Object[]{feature.getVotesCount()}));
                        // Four cases, all with a 2dp stroke. Light theme and voted: white fill and
                        // stroke, primary-colored text and icon. Light and not voted: voteStroke
                        // stroke, transparent fill, white text and icon. Any other theme and
                        // voted: primary fill and stroke, white text and icon. Other theme and not
                        // voted: primary stroke, transparent fill, primary text and icon.
                        if (Belmetor.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight) {
                            if (feature.isVoted()) {
                                drawable.setStroke(ViewUtils.convertDpToPx(getContext(), 2.0F), ContextCompat.getColor(getContext(), android.R.color.white));
                                drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
                                votesCountTextView.setTextColor(SettingsManager.getInstance().getPrimaryColor());
                                // set vote icon tint
                                DrawableTintHelper.setTint(voteIconView.getDrawable(), SettingsManager.getInstance().getPrimaryColor());
                            } else {
                                drawable.setStroke(ViewUtils.convertDpToPx(getContext(), 2.0F), ContextCompat.getColor(getContext(), ColorIds.voteStroke));
                                drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                                votesCountTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                                DrawableTintHelper.setTint(voteIconView.getDrawable(), ContextCompat.getColor(getContext(), android.R.color.white));
                            }
                        } else {
                            if (feature.isVoted()) {
                                drawable.setStroke(ViewUtils.convertDpToPx(getContext(), 2.0F), SettingsManager.getInstance().getPrimaryColor());
                                drawable.setColor(SettingsManager.getInstance().getPrimaryColor());
                                votesCountTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                                DrawableTintHelper.setTint(voteIconView.getDrawable(), ContextCompat.getColor(getContext(), android.R.color.white));
                            } else {
                                drawable.setStroke(ViewUtils.convertDpToPx(getContext(), 2.0F), SettingsManager.getInstance().getPrimaryColor());
                                drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                                votesCountTextView.setTextColor(SettingsManager.getInstance().getPrimaryColor());
                                DrawableTintHelper.setTint(voteIconView.getDrawable(), SettingsManager.getInstance().getPrimaryColor());
                            }
                        }
                        voteCountView = votesCountTextView;
                        if (voteLayout != null) {
                            voteLayout.setBackground(drawable);
                        }
                    }
                }
                    }
                                }
            });}
    }

    /**
     * Acts on the first StatusChangeItem in list order only. Example: for [other item, change to
     * Completed, change to Open], the Completed change wins, so completedLayout is hidden and
     * voting disabled. With no status change item, or with either layout missing, nothing changes.
     */
    @Override
    public void updateVoteVisibility() {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                TimelineItem childItem = (TimelineItem) items.get(i);
                if (childItem instanceof StatusChangeItem &&
                        completedLayout != null && voteLayout != null) {
                    StatusChangeItem commentItem = (StatusChangeItem) childItem;
                    if (commentItem.getStatus() == Feature.Status.Completed) {
                        completedLayout.setVisibility(View.GONE);
                        voteLayout.setEnabled(false);
                    } else {
                        completedLayout.setVisibility(View.VISIBLE);
                        voteLayout.setEnabled(true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The flag is set before the null checks, so a tap counts as requested even when nothing is
     * sent.
     */
    private void submitVote() {
        voteRequested = true;
        if (presenter != null && feature != null) {
            ((FeatureDetailsPresenter) presenter).vote(feature);
        }
    }

    /**
     * Raises the feature's comment count by one, rebinds the header so the count text follows, and
     * reloads the timeline; returns early without a feature or presenter.
     */
    public void incrementVoteCount() {
        if (feature == null || presenter == null) {
            return;
        }

        FeatureDetailsPresenter featurePresenter = (FeatureDetailsPresenter) presenter;
        feature.setCommentsCount(feature.getCommentsCount() + 1);
        bindFeature(feature);

        featurePresenter.loadTimeline(feature.getId());
        presenter = featurePresenter;
    }

    /**
     * Only restyles the vote button from the given feature; the stored feature and the other
     * header views keep their old values.
     */
    @Override
    public void updateFeature(Feature feature) {
        styleVoteButton(feature);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads back the feature that newInstance stored; a new presenter is made on every
        // onCreate, with this fragment as its view.
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            feature = (Feature) getArguments().getSerializable("key_feature");
        }

        presenter = new FeatureDetailsPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reports when any vote was requested during this fragment's life; the listener gets no
        // result or count.
        if (callback != null && voteRequested) {
            callback.onFeatureVoted();
        }
    }

    @Override
    public void onClick(View view) {
        // The comment screen is added over this one, not in place of it, and pushed on the back
        // stack as add_comment, so going back pops it and shows this fragment again.
        if (view.getId() == IdRes.addComment && getActivity() != null && feature != null) {
            getActivity().
                    getSupportFragmentManager().
                    beginTransaction().
                    add(IdRes.fragmentContainer, AddCommentFragment.newInstance(feature.getId())).
                    addToBackStack("add_comment").
                    commit();
        }
    }

    private void onCloseClicked() {
        if (presenter != null) {
            ((FeatureDetailsPresenter)presenter).close();
        }
    }

    public final void setDetailsListener(FeatureDetailsListener callback) {
        this.callback = callback;
    }
}
