/*
 * Builds a profile screen with two independent parts: an account header toggled between signed-in
 * and not-signed-in layouts, and a block of usage statistics for a selectable time period. The
 * header is rebuilt by refreshUser() on every resume and when the sign-out activity returns
 * RESULT_OK. The stats block is filled by loadStats(), which computes a StatsSnapshot from
 * AnalyticsLogger for the current statsPeriod through AsyncLoader and binds it on success. Tapping
 * the period label cycles statsPeriod and reloads. Bottom padding for a mini player is taken from
 * the host at creation and updated through onMiniPlayerInsetChanged.
 */
package com.dranerex.podcastguru.fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.profile.SignInActivity;
import com.dranerex.podcastguru.activity.profile.SignOutActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.AnalyticsLogger;
import unnamed.AsyncLoader;
import unnamed.AsyncResultHandler;
import unnamed.MiniPlayerInsetProvider;
import unnamed.FirebaseAuthHelper;
import unnamed.FragmentCallback;
import com.bumptech.glide.Glide;
import unnamed.MiniPlayerInsetListener;
import unnamed.StatsPeriod;
import unnamed.TimeFormatter;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class MainProfileFragment extends BaseFragment implements MiniPlayerInsetListener {
    public ScrollView scrollView;
    public View signedInView;
    public View notSignedInView;

    public TextView userNameView;
    public TextView userEmailView;
    public ImageView userImageView;
    /**
     * Shared by the label and loadStats(); reassigned only by cycleStatsPeriod(), and starts as
     * all-time on each new fragment instance.
     */
    public StatsPeriod statsPeriod = StatsPeriod.allTime();

    public View progressLoading;
    public View statsContents;

    public TextView timePeriodView;

    public TextView totalListeningTimeValue;
    public TextView startedEpisodesValue;
    public TextView finishedEpisodesValue;
    public TextView downloadedEpisodesValue;
    public TextView newSubscriptionsValue;

    public TextView newPlaylistsValue;
    public TextView listenedPodcastsValue;
    public TextView browsedPodcastsValue;
    public TextView leftReviewsValue;
    public TextView leftRatingsValue;
    public TextView mostListenedPodcastValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_profile, container, false);

        scrollView = rootView.findViewById(R.id.scroll_view);

        signedInView = rootView.findViewById(R.id.signed_in_view);
        userNameView = signedInView.findViewById(R.id.user_name);
        userEmailView = signedInView.findViewById(R.id.user_email);
        userImageView = signedInView.findViewById(R.id.user_image);
        // Sign-out and sign-in buttons live inside their respective header variants, so only the
        // visible variant's button can be tapped.
        signedInView.findViewById(R.id.button_sign_out).setOnClickListener((v) -> signOut());

        notSignedInView = rootView.findViewById(R.id.not_signed_in_view);
        View signInButton = notSignedInView.findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener((v) -> startSignIn());

        progressLoading = rootView.findViewById(R.id.progress_loading);
        statsContents = rootView.findViewById(R.id.stats_contents);

        timePeriodView = rootView.findViewById(R.id.time_period);
        // ORs in the underline flag so the label looks tappable while any existing paint flags are
        // kept.
        timePeriodView.setPaintFlags(timePeriodView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        timePeriodView.setOnClickListener((v) -> cycleStatsPeriod());
        timePeriodView.setText(statsPeriod.getLabel(timePeriodView.getContext()));

        totalListeningTimeValue = rootView.findViewById(R.id.total_listening_time_value);
        startedEpisodesValue = rootView.findViewById(R.id.started_episodes_value);
        finishedEpisodesValue = rootView.findViewById(R.id.finished_episodes_value);
        downloadedEpisodesValue = rootView.findViewById(R.id.downloaded_episodes_value);
        newSubscriptionsValue = rootView.findViewById(R.id.new_subscriptions_value);

        newPlaylistsValue = rootView.findViewById(R.id.new_playlists_value);
        listenedPodcastsValue = rootView.findViewById(R.id.listened_podcasts_value);
        browsedPodcastsValue = rootView.findViewById(R.id.browsed_podcasts_value);
        leftReviewsValue = rootView.findViewById(R.id.left_reviews_value);
        leftRatingsValue = rootView.findViewById(R.id.left_ratings_value);
        mostListenedPodcastValue = rootView.findViewById(R.id.most_listened_podcast_value);

        // Required for onPrepareOptionsMenu to be called, which hides the search item.
        setHasOptionsMenu(true);

        // Starts the first stats load at creation; later loads come only from cycleStatsPeriod().
        loadStats();
        // Applies the host's bottom padding once at creation. Later changes arrive through
        // onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getContentBottomPadding());

        return rootView;
    }

    private int getContentBottomPadding() {
        FragmentActivity activity = getActivity();
        // Hosts that don't implement MiniPlayerInsetProvider get no extra bottom padding.
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    private void showStats() {
        progressLoading.setVisibility(View.GONE);
        statsContents.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressLoading.setVisibility(View.VISIBLE);
        statsContents.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner, builds a snapshot in the Callable, then binds it on success. On error the
     * stats container is shown without binding, so it keeps whatever values it already had.
     */
    public final void loadStats() {
        showProgress();
        // Copied into a local so the Callable queries one fixed period even if statsPeriod is
        // reassigned while the load is running.
        StatsPeriod period = statsPeriod;

        AsyncLoader.execute("load_stats", requireContext(), new Callable<StatsSnapshot>() {
            @Override
            public StatsSnapshot call() {
                StatsSnapshot stats = new StatsSnapshot();

                // Every metric uses the same start and end millis from the captured period, so the
                // figures on screen always describe a single time range.
                stats.totalListeningMillis = AnalyticsLogger.getListeningMillis(getContext(), period.getStartMillis(), period.getEndMillis());
                stats.playStarts = AnalyticsLogger.countEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "play_start");
                stats.episodesFinished = AnalyticsLogger.countEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "episode_finished");
                stats.episodesDownloaded = AnalyticsLogger.countEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "episode_downloaded");
                stats.newSubscriptions = AnalyticsLogger.countUniqueEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "podcast_subscription");
                stats.newPlaylists = AnalyticsLogger.countGroupedEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "playlist_created");
                stats.listenedPodcasts = AnalyticsLogger.countUniqueEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "listened_time");
                stats.podcastViews = AnalyticsLogger.countUniqueEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "podcast_view");
                stats.reviewsAdded = AnalyticsLogger.countGroupedEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "review_added");
                stats.ratingsAdded = AnalyticsLogger.countGroupedEvents(getContext(), period.getStartMillis(), period.getEndMillis(), "rating_added");
                stats.mostListenedPodcast = AnalyticsLogger.getMostListenedPodcast(getContext(), period.getStartMillis(), period.getEndMillis());

                return stats;
            }
        }).then(new AsyncResultHandler(this, (Consumer<StatsSnapshot>) (stats) -> {
            bindStats(stats);
            showStats();
        }), new FragmentCallback(this, (Consumer<ApiError>) (apiError -> {
            showStats();
        })));
    }

    /**
     * Started without a result callback; the header catches up because onResume() calls
     * refreshUser() when this screen returns.
     */
    public final void startSignIn() {
        Intent signInIntent = new Intent(requireContext(), SignInActivity.class);
        startActivity(signInIntent);
    }

    /**
     * Registered in a field initializer, so registration happens when the fragment is constructed,
     * before it reaches STARTED, as registerForActivityResult requires.
     */
    public final ActivityResultLauncher signOutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    handleResult((ActivityResult) result);
                }

                public void handleResult(ActivityResult result) {
                    // Only RESULT_OK triggers a header refresh; any other result leaves the header
                    // as it is until the next resume.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        refreshUser();
                    }
                }
            });

    /**
     * With no Firebase user at all there is nothing to sign out, so the host activity is finished
     * instead of opening the sign-out screen.
     */
    public final void signOut() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            requireActivity().finish();
            return;
        }

        Intent intent = new Intent(requireContext(), SignOutActivity.class);
        signOutLauncher.launch(intent);
        // Called right after launch so the sign-out screen slides in from the bottom while this
        // screen holds in place.
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    /**
     * Cycle order: ALL_TIME, THIS_WEEK, LAST_WEEK, THIS_MONTH, LAST_MONTH, THIS_YEAR, then back to
     * ALL_TIME. THIS_YEAR, and any other value, falls to the default branch, which restarts at
     * all-time.
     */
    public final void cycleStatsPeriod() {
        switch (statsPeriod.getPeriod()) {
            case ALL_TIME:
                statsPeriod = StatsPeriod.thisWeek();
                break;
            case THIS_WEEK:
                statsPeriod = StatsPeriod.lastWeek();
                break;
            case LAST_WEEK:
                statsPeriod = StatsPeriod.thisMonth();
                break;
            case THIS_MONTH:
                statsPeriod = StatsPeriod.lastMonth();
                break;
            case LAST_MONTH:
                statsPeriod = StatsPeriod.thisYear();
                break;
            default:
                statsPeriod = StatsPeriod.allTime();
                break;
        }
        // The label is updated before reloading, so it shows the new period while the spinner
        // runs.
        timePeriodView.setText(statsPeriod.getLabel(timePeriodView.getContext()));
        loadStats();
    }

    /**
     * Runs on the success path only; it formats the listening time and writes each count as plain
     * decimal text.
     */
    public final void bindStats(StatsSnapshot stats) {
        Context context = totalListeningTimeValue.getContext();

        String durationStr;
        // Values of one hour or more use the long format: 3,600,000 ms (exactly 1 h) goes long,
        // while 3,540,000 ms (59 min) goes short.
        if (stats.totalListeningMillis >= DateUtils.HOUR_IN_MILLIS) {
            durationStr = TimeFormatter.formatLongDuration(context, stats.totalListeningMillis);
        } else {
            durationStr = TimeFormatter.formatShortDuration(context, stats.totalListeningMillis);
        }

        totalListeningTimeValue.setText(durationStr);
        startedEpisodesValue.setText(String.valueOf(stats.playStarts));
        finishedEpisodesValue.setText(String.valueOf(stats.episodesFinished));
        downloadedEpisodesValue.setText(String.valueOf(stats.episodesDownloaded));
        newSubscriptionsValue.setText(String.valueOf(stats.newSubscriptions));
        newPlaylistsValue.setText(String.valueOf(stats.newPlaylists));
        listenedPodcastsValue.setText(String.valueOf(stats.listenedPodcasts));
        browsedPodcastsValue.setText(String.valueOf(stats.podcastViews));
        leftReviewsValue.setText(String.valueOf(stats.reviewsAdded));
        leftRatingsValue.setText(String.valueOf(stats.ratingsAdded));
        // Shows the podcast's owner field, or "-" when no podcast was returned for the period.
        if (stats.mostListenedPodcast != null) {
            mostListenedPodcastValue.setText(stats.mostListenedPodcast.getOwner());
        } else {
            mostListenedPodcastValue.setText("-");
        }
    }

    /**
     * Anonymous Firebase users count as not signed in, so they see the sign-in prompt.
     */
    public final void refreshUser() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.isAnonymous()) {
            signedInView.setVisibility(View.GONE);
            notSignedInView.setVisibility(View.VISIBLE);
        } else {
            signedInView.setVisibility(View.VISIBLE);
            notSignedInView.setVisibility(View.GONE);

            String name = FirebaseAuthHelper.getUserDisplayName(currentUser);
            // With no display name, the email moves to the name line and the email line is
            // cleared, so the address is not shown twice.
            if (TextUtils.isEmpty(name)) {
                userNameView.setText(currentUser.getEmail());
                userEmailView.setText("");
            } else {
                userNameView.setText(name);
                userEmailView.setText(currentUser.getEmail());
            }

            Uri photoUri = FirebaseAuthHelper.getUserPhotoUrl(currentUser);
            if (photoUri != null) {
                // The fallback image serves as both placeholder and error image, so a failed load
                // still leaves the default picture.
                Glide.with(this).load(photoUri)
                        .placeholder(R.drawable.no_album_art)
                        .error(R.drawable.no_album_art)
                        .into(userImageView);
            } else {
                userImageView.setImageResource(R.drawable.no_album_art);
            }

        }
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomHeight) {
        // Only the bottom padding is set, so any left, top or right padding on the scroll view is
        // reset to 0.
        scrollView.setPadding(0, 0, 0, bottomHeight);
        // Turning off clipping lets content scroll through the padded area while the last rows can
        // still scroll clear of the mini player.
        scrollView.setClipToPadding(false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "UserProfile");

        // Refreshing here covers returns from both sign-in and sign-out, and auth changes made
        // elsewhere.
        refreshUser();
    }

    /**
     * A plain holder filled in the loader's Callable. Counts left unset stay 0, and
     * mostListenedPodcast stays null when the logger returns none, which bindStats shows as "-".
     */
    public static class StatsSnapshot {
        public long totalListeningMillis;
        public int playStarts;
        public int episodesFinished;
        public int episodesDownloaded;
        public int newSubscriptions;
        public int newPlaylists;
        public int listenedPodcasts;
        public int podcastViews;
        public int reviewsAdded;
        public int ratingsAdded;

        public Podcast mostListenedPodcast;

    }
}
