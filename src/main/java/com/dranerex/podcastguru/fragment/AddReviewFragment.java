/*
 * Lets the user write a text review and set a star rating for either a podcast or an episode,
 * chosen by which one the factory method put in the arguments. On view creation it shows the
 * item's info and public rating, then loads the user's own rating through the Podchaser manager. A
 * locally stored unsent review from ReviewPoster overrides the loaded text and rating. Posting
 * sends only what changed: text through postPodcastReview or postEpisodeReview, rating through
 * submitRating. It then stores the review locally as unsent and finishes with RESULT_OK after a
 * one-second loading state. A back callback, enabled only while the trimmed text differs from the
 * loaded review, asks before discarding.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Date;
import java.util.function.Consumer;

import unnamed.AndroidUtils;
import unnamed.ApiError;
import unnamed.AsyncResultHandler;
import unnamed.BackCallback;
import unnamed.ConfirmationListener;
import unnamed.DebugLogger;
import unnamed.FragmentCallback;
import com.bumptech.glide.Glide;
import unnamed.LabelSet;
import unnamed.ParamsBuilder;
import unnamed.PodcastRating;
import unnamed.ProductDetailsRecord;
import unnamed.ReviewPoster;
import unnamed.Review;
import unnamed.UserRating;

public class AddReviewFragment extends BaseFragment {
    private static final String KEY_EPISODE = "KEY_EPISODE";
    private static final String KEY_PODCAST = "KEY_PODCAST";
    private static final String KEY_RATING = "KEY_RATING";

    public Episode episode;
    public Podcast podcast;
    public UserRating userReview;
    public ProgressBar loadingIndicator;
    public EditText reviewInput;
    public RatingBar ratingBar;
    /**
     * -1 means no rating was passed in. Any value above -1, including 0, is applied to the rating
     * bar and blocks the loaded rating from replacing it.
     */
    public int initialRating = -1;

    public final BackCallback backCallback = new BackCallback(false) {
        @Override public void handleOnBackPressed() { handleBack(); }
    };

    /**
     * Only the episode key is set, so after onCreate the podcast field is null and every
     * podcast-first branch falls to the episode path.
     */
    public static AddReviewFragment newInstanceForEpisode(@NonNull Episode episode, int rating) {
        final AddReviewFragment fragment = new AddReviewFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_EPISODE, episode);
        args.putInt(KEY_RATING, rating);
        fragment.setArguments(args);
        return fragment;
    }

    public static AddReviewFragment newInstanceForPodcast(@NonNull Podcast podcast, int rating) {
        final AddReviewFragment fragment = new AddReviewFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_PODCAST, podcast);
        args.putInt(KEY_RATING, rating);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            episode = args.getParcelable(KEY_EPISODE);
            podcast = args.getParcelable(KEY_PODCAST);
            // A missing rating argument falls back to -1, the "none passed" marker.
            initialRating = args.getInt(KEY_RATING, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_review, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingIndicator = view.findViewById(R.id.progress_loading);
        reviewInput = view.findViewById(R.id.review_edit_text);
        ratingBar = view.findViewById(R.id.rating_bar);

        final TextView ratingTitle = view.findViewById(R.id.rating_title_text);
        if (podcast != null) {
            ratingTitle.setText(R.string.rate_podcast);
        } else {
            ratingTitle.setText(R.string.rate_episode);
        }

        setHasOptionsMenu(true);

        // Runs before loadUserReview so the header and public rating request start regardless of
        // the user-rating result.
        bindEntityInfo(view);

        // Example: opened with rating 3, the bar shows 3 and the later server rating is ignored,
        // because of the initialRating check in loadUserReview.
        if (initialRating > -1) {
            ratingBar.setRating(initialRating);
        }

        // Disables the inputs and shows the spinner until the rating request succeeds or fails.
        loadUserReview();

        reviewInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBackCallback();
            }

            @Override
            public void afterTextChanged(Editable s) {  }
        });

        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), backCallback);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_post_review) {
            postReview();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_add_review, menu);
    }

    /**
     * A press is swallowed while the spinner is visible. This branch is reached only while the
     * callback is enabled, that is while there are unsaved changes; otherwise the dispatcher's
     * default back handling runs instead.
     */
    public void handleBack() {
        if (loadingIndicator.getVisibility() == View.VISIBLE) {
            // Back is ignored while loading.
        } else if (hasUnsavedChanges()) {
            confirmDiscard();
        } else {
            closeScreen();
        }
    }

    private void confirmDiscard() {
        showConfirmationDialog(
                getString(R.string.discard_review),
                null, null,
                getString(R.string.discard), getString(R.string.keep_writing),
                new ConfirmationListener() {
                    @Override public void onCancel() { }
                    @Override public void onConfirm() { closeScreen(); }
                });
    }

    /**
     * Does nothing when the fragment is detached, so no result is set and the screen is not
     * closed.
     */
    public final void finishWithResult(int result) {
        if (getActivity() != null) {
            getActivity().setResult(result);
            closeScreen();
        }
    }

    public final void showKeyboard() {
        final Activity activity = getActivity();
        if (activity != null) {
            reviewInput.requestFocus();

            final InputMethodManager inputMgr =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open even when focus alone would not show it.
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * The podcast branch is checked first, so the podcast header wins if both fields were set. The
     * public rating loads asynchronously and the rating row stays hidden unless a non-null result
     * arrives. If neither field is set, Glide receives a null URL.
     */
    private void bindEntityInfo(@NonNull View rootView) {
        final TextView title = rootView.findViewById(R.id.entity_title);
        final TextView subtitle = rootView.findViewById(R.id.entity_subtitle);
        final ImageView image = rootView.findViewById(R.id.album_art);

        String imageUrl = null;
        if (podcast != null) {
            title.setText(podcast.getOwner());
            subtitle.setText(podcast.getTitle());
            imageUrl = podcast.getDisplayName();
            getRatingsProvider().loadPodcast(
                    podcast,
                    new AsyncResultHandler<PodcastRating>(this, rating -> {
                        if (rating != null) {
                            showRatings(rootView, rating.getRating(), rating.getRatingCount());
                        }
                    }), null);
        } else if (episode != null) {
            title.setText(episode.getTitle());
            subtitle.setText(episode.getCollectionName());
            imageUrl = episode.getTrackArtUri();
            getRatingsProvider().loadEpisode(
                    episode,
                    new AsyncResultHandler<ProductDetailsRecord>(this, details -> {
                        if (details != null) {
                            showRatings(rootView, details.getRating(), details.getRatingCount());
                        }
                    }), null);
        }
        Glide.with(image.getContext()).load(imageUrl).error(R.drawable.no_album_art).into(image);
    }

    /**
     * On success, an unsent local review replaces the server text and rating while keeping the
     * server id, which submitRating later needs. Text is filled only if the field is still empty,
     * so typing done during the load is kept. On failure the inputs are re-enabled and the error
     * is logged, and userReview stays null.
     */
    public final void loadUserReview() {
        startLoading();
        final AsyncResultHandler<UserRating> handler = new AsyncResultHandler<>(this,
                new Consumer<UserRating>() {
                    @Override
                    public void accept(UserRating r) {
                        final ReviewPoster poster = ReviewPoster.getInstance(requireContext());
                        // A locally saved, not yet sent review takes precedence
                        final Review draft = (podcast != null)
                                ? poster.getPodcastCallback(podcast.getKey())
                                : (episode != null)
                                ? poster.getEpisodeCallback(episode.getEpisodeId())
                                : null;
                        if (draft != null) {
                            r = new UserRating(r.getId(), draft.getContent(), draft.getRating());
                        }

                        userReview = r;
                        if (reviewInput.getText().toString().isEmpty()) {
                            reviewInput.setText(r.getReviewText());
                            reviewInput.setSelection(reviewInput.getText().length());
                        }
                        // The server rating applies only when no rating was passed in and the bar
                        // is still 0. Example: initialRating -1, bar 0, server rating 4 gives a
                        // bar showing 4.
                        if (initialRating < 0 && r.getRating() != null && ratingBar.getRating() == 0.0f) {
                            ratingBar.setRating(r.getRating());
                        }
                        finishLoading();
                        showKeyboard();
                        // The filled-in text equals the loaded review text, so the back callback
                        // ends up disabled until the user edits it.
                        updateBackCallback();
                    }
                });
        final FragmentCallback callback =
                new FragmentCallback(this, (Consumer<ApiError>) error -> {
                    finishLoading();
                    showKeyboard();
                    DebugLogger.logException("PodcastGuru", "Can't fetch UserReviewAndRating", error);
                });
        if (podcast != null) {
            getPodchaserManager().loadPodcastUserRating(podcast, handler, callback);
        } else if (episode != null) {
            getPodchaserManager().loadEpisodeUserRating(episode, handler, callback);
        }
    }

    private void showRatings(@NonNull View rootView, double overallRating, long ratingCount) {
        final View ratingLayout = rootView.findViewById(R.id.rating_bar_layout);
        final RatingBar ratingBar = rootView.findViewById(R.id.total_rating_bar);
        final TextView ratingNumText = rootView.findViewById(R.id.ratings_number_txt);
        ratingLayout.setVisibility(View.VISIBLE);
        // A negative overall rating is shown as 0 stars.
        ratingBar.setRating((float) (overallRating >= 0 ? overallRating : 0));
        // The count is cast to int both to pick the plural form and to fill the number in the
        // text.
        ratingNumText.setText(getResources().getQuantityString(
                R.plurals.n_ratings, (int) ratingCount, (int) ratingCount));
    }

    /**
     * Rating changes alone do not count as unsaved. Example: loaded text "Great" and typed "Great
     * " trims to an equal string, so nothing is unsaved and back closes without asking.
     */
    private boolean hasUnsavedChanges() {
        String enteredTxt = reviewInput.getText().toString().trim();
        return !enteredTxt.isEmpty()
                && (userReview == null || !enteredTxt.equals(userReview.getReviewText()));
    }

    private void updateBackCallback() {
        backCallback.setEnabled(hasUnsavedChanges());
    }

    public final void closeScreen() {
        final Activity activity = requireActivity();
        InputMethodManager inputMgr =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(reviewInput.getWindowToken(), 0);
        activity.finish();
    }

    /**
     * Builds the author from the user profile when one exists. Missing text and a 0 rating are
     * filled from the loaded review. Example: text "" and rating 5 with loaded review "Nice"
     * stores "Nice" with 5. Nothing is stored unless some text results, and a rating of 0 is
     * stored as null.
     */
    public final void saveDraft(String text, int r) {
        ReviewPoster poster = ReviewPoster.getInstance(requireContext());
        final ParamsBuilder params = getPodchaserManager().getUserProfile();
        final LabelSet author = params != null
                ? new LabelSet(params.getUserId(),
                params.getUsername(),
                params.getUserId(),
                params.getInformalName(),
                params.getProfileImageUrl())
                : null;
        final int rating;
        if (userReview != null) {
            if (TextUtils.isEmpty(text)) text = userReview.getReviewText();
            if (r == 0 && userReview.getRating() != null) r = userReview.getRating();
            rating = r;
        } else rating = r;

        if (!TextUtils.isEmpty(text)) {
            // Stored locally as unsent
            final Review newReview = new Review("unsent", author,
                    rating != 0 ? rating : null, text, new Date(), null);

            if (podcast != null) poster.addPodcastCallback(podcast.getKey(), newReview);
            else if (episode != null) poster.addEpisodeCallback(episode.getEpisodeId(), newReview);
        }
    }

    private void startLoading() {
        setInputsEnabled(false);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    public final void setInputsEnabled(boolean enabled) {
        reviewInput.setEnabled(enabled);
        ratingBar.setEnabled(enabled);
    }

    private void finishLoading() {
        setInputsEnabled(true);
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Returns true only when a rating request was sent. That needs the loaded review to carry a
     * numeric id, and a nonzero bar value that differs from the loaded rating. Example: id "123",
     * loaded rating 3, bar 4 posts 4; bar 3 returns false. The float rating is truncated, so 3.5
     * becomes 3.
     */
    public final boolean submitRating() {
        final int rating = (int) ratingBar.getRating();

        if (userReview != null && !TextUtils.isEmpty(userReview.getId())) {
            final int podchaserId;
            try {
                podchaserId = Integer.parseInt(userReview.getId());
            } catch (NumberFormatException ex) {
                DebugLogger.error("PodcastGuru",
                        "Can't rate podcast/episode, wrong podchaser id format: "
                                + userReview.getId());
                return false;
            }
            if (rating != 0 && (userReview.getRating() == null || userReview.getRating() != rating)) {
                final ReviewPoster poster = ReviewPoster.getInstance(requireContext());
                if (podcast != null) {
                    poster.postPodcastRating(podcast, podchaserId, rating);
                } else if (episode != null) {
                    poster.postEpisodeRating(episode, podchaserId, rating);
                }
                return true;
            }
        } else {
            DebugLogger.error("PodcastGuru", "Can't rate podcast/episode: no podchaser id!");
        }
        return false;
    }

    public final void postReview() {
        final String text = reviewInput.getText().toString().trim();
        final int rating = (int) ratingBar.getRating();
        final boolean isReviewEmpty = TextUtils.isEmpty(text);

        // A post needs text or a nonzero rating. The network check runs next, so nothing is sent
        // offline.
        if (isReviewEmpty && rating == 0) {
            Toast.makeText(requireContext(),
                    R.string.cant_post_empty_review, Toast.LENGTH_LONG).show();
            return;
        } else if (!AndroidUtils.isNetworkConnected(requireContext())) {
            Toast.makeText(requireContext(),
                    R.string.error_tip_connect_fail, Toast.LENGTH_LONG).show();
            return;
        }
        // Unchanged text is not resent; changed text goes out before the rating is submitted.
        final boolean reviewChanged = !isReviewEmpty
                && (userReview == null || !text.equals(userReview.getReviewText()));
        if (reviewChanged) {
            final ReviewPoster poster = ReviewPoster.getInstance(requireContext());
            if (podcast != null) {
                poster.postPodcastReview(podcast, text);
            } else if (episode != null) {
                poster.postEpisodeReview(episode, text);
            }
        }

        final boolean ratingChanged = submitRating();
        // When nothing was sent, the screen closes with RESULT_CANCELED and no local copy is
        // stored.
        if (!reviewChanged && !ratingChanged) {
            finishWithResult(Activity.RESULT_CANCELED);
            return;
        }

        // The local copy is what loadUserReview later picks up as the draft, so reopening the
        // screen shows the posted values.
        saveDraft(text, rating);
        startLoading();

        // A Handler built with no arguments uses the calling thread's looper, here the main
        // thread. The spinner therefore stays visible for 1000 ms before the screen closes with
        // RESULT_OK, and handleBack ignores back during that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoading();
                finishWithResult(Activity.RESULT_OK);
            }
        }, 1000L);
    }
}
