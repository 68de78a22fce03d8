/*
 * Shows the reviews for a single podcast or a single episode, whichever the factory put in the
 * arguments. It loads them page by page from getPodchaserManager(), 20 per page in DEFAULT_SORT
 * order, and hands them to a ReviewAdapter. The Review that ReviewPoster holds for that target is
 * prepended to the first page. Reaching the last item asks for the next page, and the loading flag
 * and pageCursor stop overlapping or extra requests. The rating bar and the start button open
 * AddReviewActivity. When it returns OK, the new review is prepended or the whole list is
 * reloaded. onResume switches between the login panel and the review panel, and userPickedRating
 * survives state saves so a rating the user chose is not overwritten.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.AddReviewActivity;
import com.dranerex.podcastguru.activity.PodchaserSignInActivity;
import com.dranerex.podcastguru.activity.PodchaserUserActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.function.Consumer;

import unnamed.AndroidUtils;
import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.AsyncResultHandler;
import unnamed.Callbacks;
import unnamed.ConfirmationListener;
import unnamed.DebugLogger;
import unnamed.ElementRecord;
import unnamed.PageInfo;
import unnamed.EpisodeFilter;
import unnamed.FragmentCallback;
import unnamed.LabelSet;
import unnamed.ParamsBuilder;
import unnamed.MiniPlayerInsetListener;
import unnamed.Review;
import unnamed.ReviewAdapter;
import unnamed.ReviewPoster;
import unnamed.SortDirection;
import unnamed.UserRating;

public class ReviewListFragment extends BaseFragment implements MiniPlayerInsetListener {
    private static final String KEY_PODCAST = "KEY_PODCAST";
    private static final String KEY_EPISODE = "KEY_EPISODE";
    /**
     * Bundle key under which onSaveInstanceState stores userPickedRating and from which
     * onViewStateRestored reads it back.
     */
    private static final String KEY_USER_PICKED_RATING = "userPickedRating";

    public static final SortDirection DEFAULT_SORT = SortDirection.DESC;
    public View loadingView;
    public RecyclerView recyclerView;
    public ReviewAdapter adapter;
    /**
     * Null until the first page arrives, and null again after resetState. onReviewsLoaded sets it
     * from the response, loadReviews requests getPage() + 1 next, and once hasMore() is false no
     * further page is requested.
     */
    public PageInfo pageCursor;
    /**
     * True while a page request is in flight. Repeated onLastItem callbacks during that time
     * cannot start a second request.
     */
    public boolean loading;
    /**
     * Sign-in state as seen at the last onResume. It starts false, so the first resume with a
     * token counts as a change.
     */
    public boolean isSignedIn;
    public View bottomPanel;
    public View emptyStateView;
    public View loginPanel;
    public View startReviewPanel;
    public RatingBar ratingBar;
    /**
     * Set only when the user moves the rating bar to a value above zero. While it is false,
     * loadUserRating may overwrite the bar, and onAddReviewClicked passes -1 instead of the bar's
     * value.
     */
    public boolean userPickedRating;

    public Podcast podcast;
    public Episode episode;
    public ProgressBar topProgressBar;

    /**
     * Registered as a field initializer so that registration happens before the fragment starts,
     * as registerForActivityResult requires. On RESULT_OK, the stored review is prepended without
     * a reload when both it and an adapter exist. Otherwise the list is reloaded from page 0 and
     * the rating is fetched again with userPickedRating cleared, so the bar can show the stored
     * rating.
     */
    public final ActivityResultLauncher<Intent> addReviewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // prepend the user's review to the list
            Review userReview = loadLocalUserReview();
            if (userReview == null || adapter == null) {
                resetState();
                userPickedRating = false;
                loadUserRating();
            } else {
                adapter.prependReview(userReview);
                if (userReview.getRating() != null) {
                    ratingBar.setRating(userReview.getRating());
                }
            }
        }
    });

    private void hideLoadingIndicators() {
        loadingView.setVisibility(View.GONE);
        topProgressBar.setVisibility(View.GONE);
    }

    /**
     * Sets only KEY_EPISODE. onCreate reads both keys, so podcast stays null for this instance.
     */
    public static ReviewListFragment newInstanceForEpisode(Episode episode) {
        ReviewListFragment fragment = new ReviewListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_EPISODE, episode);
        fragment.setArguments(args);
        return fragment;
    }

    public static ReviewListFragment newInstanceForPodcast(Podcast podcast) {
        ReviewListFragment fragment = new ReviewListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PODCAST, podcast);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clearing loading lets a later onLastItem or resetState retry. pageCursor is left unchanged,
     * so the retry asks for the same page again.
     */
    private void showLoadError(Context context) {
        loading = false;
        hideLoadingIndicators();
        Toast.makeText(context, R.string.cant_load_reviews, Toast.LENGTH_SHORT).show();
    }

    private void setEmptyStateVisible(boolean isVisible) {
        emptyStateView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * With no adapter yet, the full loading view is shown. For later pages only the top bar is
     * shown, so the existing list stays visible.
     */
    private void showLoadingIndicators() {
        if (adapter == null) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            topProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the user's review for the podcast, or for the episode when no podcast is set. A true
     * result reloads the list from page 0 so the removed review disappears. A false result or an
     * ApiError only shows a toast. With neither target set, no dialog is shown and no request is
     * made.
     */
    public final void deleteReview() {
        ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        final Callbacks.SuccessCallback<Boolean> successCallback = new Callbacks.SuccessCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                progressDialog.dismiss();
                if (result) {
                    resetState();
                } else {
                    showToastResource(R.string.cant_delete_review, Toast.LENGTH_SHORT);
                }
            }
        };
        final Callbacks.ErrorCallback<ApiError> errorCallback = new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(ApiError error) {
                showToastResource(R.string.cant_delete_review, Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        };

        if (podcast != null) {
            progressDialog.show();
            getPodchaserManager().deletePodcastReview(podcast.getKey(), successCallback, errorCallback);
        } else if (episode != null) {
            progressDialog.show();
            getPodchaserManager().deleteEpisodeReview(episode.getEpisodeId(), successCallback, errorCallback);
        }
    }

    /**
     * Dropping the adapter and the cursor makes the next onReviewsLoaded build a fresh adapter.
     * loading must be cleared first, because loadReviews returns early while it is true.
     */
    public final void resetState() {
        setEmptyStateVisible(false);
        adapter = null;
        pageCursor = null;
        loading = false;
        loadReviews();
    }

    /**
     * onLastItem is what drives pagination, and a delete only runs after the user confirms it in
     * the dialog.
     */
    private ReviewAdapter.ReviewListener createReviewListener() {
        return new ReviewAdapter.ReviewListener() {
            @Override
            public void onLastItem() {
                loadReviews();
            }

            @Override
            public void onUserClick(LabelSet user) {
                Intent intent = PodchaserUserActivity.createIntent(requireContext(), user);
                startActivity(intent);
            }

            @Override
            public void onDeleteClick() {
                showConfirmationDialog(getString(R.string.delete_review), null, null,
                        getString(R.string.delete), getString(R.string.cancel), new ConfirmationListener() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                deleteReview();
                            }
                        });
            }
        };
    }

    /**
     * @return the current user's name, or null
     * if none is available.
     */
    public final String getAccountName() {
        // The value returned is the profile's getUserId(), which ReviewAdapter receives as the
        // current user.
        ParamsBuilder apiParams = getPodchaserManager().getUserProfile();
        return apiParams == null ? null : apiParams.getUserId();
    }

    /**
     * Gets the current user's saved review for this podcast or episode,
     * or null if none exists.
     */
    public final Review loadLocalUserReview() {
        // A podcast takes precedence: when both are set, the lookup uses the podcast key and never
        // the episode id.
        ReviewPoster reviewPoster = ReviewPoster.getInstance(requireContext());
        if (podcast != null) {
            return reviewPoster.getPodcastCallback(podcast.getKey());
        } else if (episode != null) {
            return reviewPoster.getEpisodeCallback(episode.getEpisodeId());
        }
        return null;
    }

    /**
     * Returns in this order: when a request is already in flight, when the cursor reports no more
     * pages, when no target is set, and when the fragment has no context. Page indices start at 0.
     * For example, a cursor on page 2 leads to a request for page 3 with 20 items.
     */
    public final void loadReviews() {
        if (loading) {
            return;
        }
        if (pageCursor != null && !pageCursor.hasMore()) {
            return;
        }
        if (episode == null && podcast == null) {
            DebugLogger.error("PodcastGuru", "ReviewListFragment: no podcast or episode specified");
            return;
        }

        final Context context = getContext();
        if (context == null) {
            return;
        }
        loading = true;
        showLoadingIndicators();

        EpisodeFilter filter = null;
        if (pageCursor == null) {
            filter = new EpisodeFilter(20, 0, DEFAULT_SORT);
        } else {
            filter = new EpisodeFilter(20, pageCursor.getPage() + 1, DEFAULT_SORT);
        }

        // first, load our local version, if any.
        final Review localReview = loadLocalUserReview();
        if (episode != null) {
            getPodchaserManager().loadEpisodeReviews(episode, filter,
                    new AsyncResultHandler<>(this, (ElementRecord elementRecord) -> onReviewsLoaded(elementRecord, localReview)),
                    apiError -> showLoadError(context));
        } else if (podcast != null) {
            getPodchaserManager().loadPodcastReviews(podcast, filter,
                    new AsyncResultHandler<>(this, (ElementRecord elementRecord) -> onReviewsLoaded(elementRecord, localReview)),
                    apiError -> showLoadError(context));
        }
    }

    /**
     * Does nothing without an access token. The rating from the local ReviewPoster review takes
     * precedence over the server's UserRating. Both are ignored once the user has picked a rating,
     * so a late response cannot overwrite that choice.
     */
    public final void loadUserRating() {
        if (!getPodchaserManager().hasAccessToken()) {
            return;
        }
        AsyncResultHandler<UserRating> userReviewHandler = new AsyncResultHandler<>(this, new Consumer<UserRating>() {
            @Override
            public void accept(UserRating userRating) {
                if (!userPickedRating) {
                    Review localReview = null;
                    ReviewPoster reviewPoster = ReviewPoster.getInstance(requireContext());
                    if (podcast != null) {
                        localReview = reviewPoster.getPodcastCallback(podcast.getKey());
                    } else if (episode != null) {
                        localReview = reviewPoster.getEpisodeCallback(episode.getEpisodeId());
                    }
                    if (localReview != null && localReview.getRating() != null) {
                        ratingBar.setRating(localReview.getRating());
                    } else if (userRating.getRating() != null) {
                        ratingBar.setRating(userRating.getRating());
                    }
                }
            }
        });
        // Failures are only logged, and the rating bar keeps its current value.
        FragmentCallback errorHandler = new FragmentCallback(this,
                apiError -> DebugLogger.error("PodcastGuru", "Can't fetch UserReviewAndRating",
                        (Throwable) apiError));
        if (podcast != null) {
            getPodchaserManager().loadPodcastUserRating(podcast, userReviewHandler, errorHandler);
        } else if (episode != null) {
            getPodchaserManager().loadEpisodeUserRating(episode, userReviewHandler, errorHandler);
        }
    }


    /**
     * Always clears loading and hides the indicators first, so an empty or failed response does
     * not block later requests.
     */
    public final void onReviewsLoaded(ElementRecord reviews, Review userReview) {
        loading = false;
        hideLoadingIndicators();
        if (reviews == null || reviews.getItems() == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // With no cursor, which is the case after resetState, a response for a page other than 0
        // belongs to an earlier request and is dropped. For example, a page 1 response arriving
        // after a reset is discarded.
        if (pageCursor == null && reviews.getElement() != null && reviews.getElement().getPage() != 0) {
            return;
        }
        pageCursor = reviews.getElement();
        if (adapter == null) {
            // On the first page, an adapter is only created when there is something to show: the
            // user's own review or at least one fetched review. Otherwise the empty state replaces
            // the list.
            if (userReview != null || !reviews.getItems().isEmpty()) {
                adapter = new ReviewAdapter(reviews.getItems(), getAccountName(), createReviewListener());
                if (userReview != null) {
                    adapter.prependReview(userReview);
                }
                recyclerView.setAdapter(adapter);
            } else {
                setEmptyStateVisible(true);
            }
        } else {
            // Later pages are appended to the existing adapter.
            adapter.addReviews(reviews.getItems());
        }
    }

    /**
     * Checks connectivity first, then the access token, and without a token opens sign-in instead.
     */
    public final void onAddReviewClicked() {
        final Activity activity = requireActivity();
        if (!AndroidUtils.isNetworkConnected(activity)) {
            showToastResource(R.string.error_tip_connect_fail, Toast.LENGTH_SHORT);
            return;
        }
        if (!getPodchaserManager().hasAccessToken()) {
            launchSignIn();
            return;
        }

        // The cast truncates, so 3.5 becomes 3. The value becomes -1 when the user has not picked
        // a rating or the bar is at 0.
        int rating = (int) ratingBar.getRating();
        if (!userPickedRating || rating <= 0) {
            rating = -1;
        }

        Intent reviewIntent = null;
        if (podcast != null) {
            reviewIntent = AddReviewActivity.createIntentForPodcast(requireContext(), podcast, rating);
        } else if (episode != null) {
            reviewIntent = AddReviewActivity.createIntentForEpisode(requireContext(), episode, rating);
        } else {
            DebugLogger.error("PodcastGuru", "Add Review click: no podcast or episode!");
            return;
        }
        addReviewLauncher.launch(reviewIntent);
        // Applied right after the launch so that AddReviewActivity slides in from the bottom.
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }


    @Override
    public void onMiniPlayerInsetChanged(int position) {
        // The inset becomes bottom padding, so the add-review panel stays above the mini player.
        bottomPanel.setPadding(0, 0, 0, position);
    }

    public final void launchSignIn() {
        Intent intent = new Intent(requireContext(), PodchaserSignInActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.episode = getArguments().getParcelable(KEY_EPISODE);
            this.podcast = getArguments().getParcelable(KEY_PODCAST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_list, container, false);
    }

    /**
     * Rechecked on every resume because sign-in happens in another activity. Only a change of
     * state updates the adapter's user and fetches the user's rating.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "ReviewList");
        boolean wasSignedIn = isSignedIn;
        isSignedIn = getPodchaserManager().hasAccessToken();
        loginPanel.setVisibility(isSignedIn ? View.GONE : View.VISIBLE);
        startReviewPanel.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);

        if (isSignedIn != wasSignedIn) {
            // signed in status changed
            if (adapter != null) {
                // note: if the adapter is not shown, we'll set the user ID
                // when it's created.
                adapter.setCurrentUserId(getAccountName());
            }
            if (isSignedIn) {
                if (!userPickedRating) {
                    loadUserRating();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_USER_PICKED_RATING, userPickedRating);
    }

    /**
     * An adapter that still exists from before the view was recreated is reattached, and
     * loadReviews then fetches its next page or returns when there are no more. The rating bar
     * starts at 0 on each view creation. A positive rating chosen by the user marks the rating as
     * picked and opens the add-review screen at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.progress_loading);
        topProgressBar = view.findViewById(R.id.top_progress_loading);
        emptyStateView = view.findViewById(R.id.empty_state_view);
        bottomPanel = view.findViewById(R.id.bottom_add_review_panel);
        loginPanel = view.findViewById(R.id.login_panel);

        Button logInButton = view.findViewById(R.id.button_log_in);
        logInButton.setOnClickListener((v) -> launchSignIn());

        startReviewPanel = view.findViewById(R.id.start_review_panel);
        ratingBar = view.findViewById(R.id.rating_bar);
        ratingBar.setRating(0f);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser && rating > 0) {
                userPickedRating = true;
                onAddReviewClicked();
            }
        });
        Button startReviewButton = view.findViewById(R.id.button_start_review);
        startReviewButton.setOnClickListener(v -> onAddReviewClicked());

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        loadReviews();
    }

    /**
     * Restores the flag saved in onSaveInstanceState. It stays unchanged when there is no saved
     * state.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.userPickedRating = savedInstanceState.getBoolean(KEY_USER_PICKED_RATING);
        }
    }
}
