/*
 * Sends podcast and episode ratings and reviews in the background and keeps per-item callbacks
 * until every send for that item has ended. Each public post method wraps its input in a Post and
 * hands it to one of four posters. start drops any pending post with the same key and sends at
 * once, and onError retries through the main looper with growing delays. When a post succeeds or
 * runs out of attempts, the poster calls markPodcastDone or markEpisodeDone. That method checks
 * both posters of its kind and, once neither holds the key, flags the key done and removes its
 * callback ten seconds later unless it was registered again.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

public class ReviewPoster {
    public static ReviewPoster instance;

    /**
     * Callbacks are keyed by episode id or podcast key, as returned by Post.getKey. The maps are
     * raw, so reads cast to Review.
     */
    public final HashMap episodeCallbacks = new HashMap<String, Review>();
    public final HashMap podcastCallbacks = new HashMap<String, Review>();

    /**
     * Done flags: addPodcastCallback or addEpisodeCallback sets FALSE, and markPodcastDone or
     * markEpisodeDone sets TRUE. The delayed cleanup removes the entry only if it is still TRUE.
     */
    public final HashMap podcastDone = new HashMap<String, Boolean>();
    public final HashMap episodeDone = new HashMap<String, Boolean>();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final PodcastReviewPoster podcastReviewPoster;
    public final EpisodeReviewPoster episodeReviewPoster;
    public final PodcastRatingPoster podcastRatingPoster;
    public final EpisodeRatingPoster episodeRatingPoster;

    
    /**
     * key holds the payload (an Integer rating or the review text) and target holds the podcast or
     * episode. getKey returns the item identity used to find replaced posts, and uuid tells apart
     * successive posts for the same item.
     */
    public static abstract class Post {
        public UUID uuid;
        public Object target;
        public Object key;


        
        public Post(Object key, Object target) {
            this.uuid = UUID.randomUUID();
            this.target = target;
            this.key = key;
        }

        
        public abstract String getKey();
    }

    
    public static class PodcastRatingPost extends Post {
        public int podchaserId;

        public PodcastRatingPost(Podcast podcast, int podchaserId, Integer rating) {
            super(rating, podcast);
            this.podchaserId = podchaserId;
        }

        public String getKey() {
            return ((Podcast) this.target).getKey();
        }
    }

    
    public static class EpisodeRatingPost extends Post {
        public int podchaserId;

        public EpisodeRatingPost(Episode episode, int podchaserId, Integer rating) {
            super(rating, episode);
            this.podchaserId = podchaserId;
        }

        public String getKey() {
            return ((Episode) this.target).getEpisodeId();
        }
    }

    
    public static class PodcastReviewPost extends Post {
        public PodcastReviewPost(Podcast podcast, String text) {
            super(text, podcast);
        }

        public String getKey() {
            return ((Podcast) this.target).getKey();
        }
    }

    
    public static class EpisodeReviewPost extends Post {
        public EpisodeReviewPost(Episode episode, String text) {
            super(text, episode);
        }

        public String getKey() {
            return ((Episode) this.target).getEpisodeId();
        }
    }

    
    /**
     * pending holds at most one post per key, because only start adds to it and it first removes
     * posts with the same key.
     */
    public static abstract class PostPoster {
        public final Context context;
        public final ArrayList<Post> pending = new ArrayList<>();

        /**
         * Called with the item key once a post has succeeded or failed its last attempt.
         */
        public abstract void onFinished(String key);

        /**
         * Sends the post now; attemptsLeft and delayMillis carry through to onError on failure.
         */
        public abstract void retry(Post post, int attemptsLeft, long delayMillis);

        public PostPoster(Context context) {
            this.context = context.getApplicationContext();
        }

        
        // true when no post with this key is waiting
        public boolean isPending(String key) {
            return this.pending.stream().noneMatch(post -> key.equals(post.getKey()));
        }

        /**
         * Removing by uuid keeps a newer post for the same key pending, so the done check that
         * follows then does nothing.
         */
        public void onSuccess(Post post) {
            DebugLogger.debug("PodcastGuru", "Post success " + post.uuid + " " + getClass().getSimpleName());
            removePost(post.uuid);
            onFinished(post.getKey());
        }

        public void onError(Post post, int attemptsLeft, long delayMillis) {
            int remainingAttempts = attemptsLeft - 1;
            DebugLogger.debug("PodcastGuru", "Post error " + post.uuid + " remainingAttempts: " + remainingAttempts + " " + getClass().getSimpleName());
            // attemptsLeft counts this one. Starting from 5 in start(),
            // that makes five attempts before giving up.
            if (attemptsLeft <= 1) {
                removePost(post.uuid);
                onFinished(post.getKey());
            } else if (this.pending.stream().noneMatch(other -> other.uuid.equals(post.uuid))) {
                removePost(post.uuid);
            } else {
                // delayMillis doubles on each retry: 30000, 60000, 120000, 240000. A post replaced during the
                // wait is not sent after the one that replaced it.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (this.pending.stream().anyMatch(other -> other.uuid.equals(post.uuid))) {
                        retry(post, remainingAttempts, delayMillis * 2);
                    }
                }, delayMillis);
            }
        }

        public void start(Post post) {
            DebugLogger.debug("PodcastGuru", "Post start " + post.uuid + " " + getClass().getSimpleName());
            // Replacing any pending post with the same key keeps only the newest rating or review
            // per item.
            this.pending.removeIf(other -> other.getKey().equals(post.getKey()));
            this.pending.add(post);
            // The first attempt runs at once; 30000 ms is the wait after it fails.
            retry(post, 5, 30000);
        }

        /**
         * Matching on uuid rather than key leaves a replacement post in place.
         */
        public final void removePost(final UUID uuid) {
            this.pending.removeIf(post -> post.uuid.equals(uuid));
        }

        /**
         * Reviews go through PodchaserManager and ratings through RatingRepository; both are
         * looked up on each call from the stored context.
         */
        public PodchaserManager getReviewApi() {
            return PodchaserManager.getInstance(this.context);
        }

        public RatingRepository getPodcastApi() {
            return RatingRepository.getInstance(this.context);
        }
    }

    
    /**
     * This is an inner class, so onFinished can reach the enclosing ReviewPoster's done tracking.
     */
    public class PodcastRatingPoster extends PostPoster {
        public void onFinished(String key) {
            ReviewPoster.this.markPodcastDone(key);
        }

        public void retry(Post post, int attemptsLeft, long delayMillis) {
            submit((PodcastRatingPost) post, attemptsLeft, delayMillis);
        }

        public PodcastRatingPoster(Context context) {
            super(context);
        }

        public void submit(final PodcastRatingPost podcastRatingPost, final int attemptsLeft, final long delayMillis) {
            // The rating is unboxed from the post's key. Each failure passes the same attemptsLeft
            // to onError, which counts it down.
            getPodcastApi().setPodcastRating((Podcast) podcastRatingPost.target, podcastRatingPost.podchaserId, ((Integer) podcastRatingPost.key).intValue(), result -> onSuccess(podcastRatingPost), failure -> onError(podcastRatingPost, attemptsLeft, delayMillis));
        }
    }

    
    public class EpisodeRatingPoster extends PostPoster {
        public void onFinished(String key) {
            ReviewPoster.this.markEpisodeDone(key);
        }

        public void retry(Post post, int attemptsLeft, long delayMillis) {
            submit((EpisodeRatingPost) post, attemptsLeft, delayMillis);
        }

        public EpisodeRatingPoster(Context context) {
            super(context);
        }

        public void submit(final EpisodeRatingPost episodeRatingPost, final int attemptsLeft, final long delayMillis) {
            getPodcastApi().setEpisodeRating((Episode) episodeRatingPost.target, episodeRatingPost.podchaserId, ((Integer) episodeRatingPost.key).intValue(), result -> onSuccess(episodeRatingPost), failure -> onError(episodeRatingPost, attemptsLeft, delayMillis));
        }
    }

    
    public class PodcastReviewPoster extends PostPoster {
        public void onFinished(String key) {
            ReviewPoster.this.markPodcastDone(key);
        }

        public void retry(Post post, int attemptsLeft, long delayMillis) {
            submit((PodcastReviewPost) post, attemptsLeft, delayMillis);
        }

        public PodcastReviewPoster(Context context) {
            super(context);
        }

        public void submit(final PodcastReviewPost podcastReviewPost, final int attemptsLeft, final long delayMillis) {
            // Review failures are logged with their throwable before the shared retry logic runs.
            getReviewApi().submitPodcastReview((Podcast) podcastReviewPost.target, (String) podcastReviewPost.key, result -> onSuccess(podcastReviewPost), failure -> {
                DebugLogger.error("PodcastGuru", "Review post failed", (Throwable) failure);
                onError(podcastReviewPost, attemptsLeft, delayMillis);
            });
        }
    }

    
    public class EpisodeReviewPoster extends PostPoster {
        public void onFinished(String key) {
            ReviewPoster.this.markEpisodeDone(key);
        }

        public void retry(Post post, int attemptsLeft, long delayMillis) {
            submit((EpisodeReviewPost) post, attemptsLeft, delayMillis);
        }

        public EpisodeReviewPoster(Context context) {
            super(context);
        }

        public void submit(final EpisodeReviewPost episodeReviewPost, final int attemptsLeft, final long delayMillis) {
            getReviewApi().submitEpisodeReview((Episode) episodeReviewPost.target, (String) episodeReviewPost.key, result -> onSuccess(episodeReviewPost), failure -> {
                DebugLogger.error("PodcastGuru", "Review post failed", (Throwable) failure);
                onError(episodeReviewPost, attemptsLeft, delayMillis);
            });
        }
    }

    /**
     * Creates the single instance on the first call; later calls ignore their context.
     */
    public static synchronized ReviewPoster getInstance(Context context) {
        ReviewPoster reviewPoster;
        synchronized (ReviewPoster.class) {
            if (instance == null) {
                instance = new ReviewPoster(context);
            }
            reviewPoster = instance;
        }
        return reviewPoster;
    }

    
    /**
     * All four posters share the application context taken from the given one.
     */
    public ReviewPoster(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.podcastReviewPoster = new PodcastReviewPoster(applicationContext);
        this.episodeReviewPoster = new EpisodeReviewPoster(applicationContext);
        this.podcastRatingPoster = new PodcastRatingPoster(applicationContext);
        this.episodeRatingPoster = new EpisodeRatingPoster(applicationContext);
    }

    /**
     * Setting FALSE also cancels a cleanup already scheduled for this key, since that cleanup only
     * runs when the flag is TRUE.
     */
    public void addEpisodeCallback(String key, Review callback) {
        this.episodeCallbacks.put(key, callback);
        this.episodeDone.put(key, Boolean.FALSE);
    }

    public void addPodcastCallback(String key, Review callback) {
        this.podcastCallbacks.put(key, callback);
        this.podcastDone.put(key, Boolean.FALSE);
    }

    public final void markEpisodeDone(final String key) {
        // isPending is true when no post holds the key, so this passes only once neither the
        // episode review poster nor the rating poster holds it. Example: a review finishing while
        // its rating still waits does nothing; the rating ending later triggers the cleanup.
        if (this.episodeReviewPoster.isPending(key) && this.episodeRatingPoster.isPending(key)) {
            this.episodeDone.put(key, Boolean.TRUE);
            // The callback stays reachable for 10000 ms after the last send ends.
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    // Objects.equals also copes with the flag already having been removed.
                    if (Objects.equals(ReviewPoster.this.episodeDone.get(key), Boolean.TRUE)) {
                        ReviewPoster.this.episodeCallbacks.remove(key);
                        ReviewPoster.this.episodeDone.remove(key);
                    }
                }
            }, 10000);
        }
    }

    public final void markPodcastDone(final String key) {
        // Same check as markEpisodeDone, over the podcast review and rating posters.
        if (this.podcastReviewPoster.isPending(key) && this.podcastRatingPoster.isPending(key)) {
            this.podcastDone.put(key, Boolean.TRUE);
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    if (Objects.equals(ReviewPoster.this.podcastDone.get(key), Boolean.TRUE)) {
                        ReviewPoster.this.podcastCallbacks.remove(key);
                        ReviewPoster.this.podcastDone.remove(key);
                    }
                }
            }, 10000);
        }
    }

    public Review getEpisodeCallback(String key) {
        // Returns null when no callback was registered or it has been cleaned up.
        return (Review) this.episodeCallbacks.get(key);
    }

    public Review getPodcastCallback(String key) {
        return (Review) this.podcastCallbacks.get(key);
    }

    /**
     * The rating is stored as the post's key and passed on to setEpisodeRating.
     */
    public void postEpisodeRating(Episode episode, int podchaserId, int rating) {
        this.episodeRatingPoster.start(new EpisodeRatingPost(episode, podchaserId, Integer.valueOf(rating)));
    }

    public void postPodcastRating(Podcast podcast, int podchaserId, int rating) {
        // Replaces any podcast rating still pending for the same podcast key.
        this.podcastRatingPoster.start(new PodcastRatingPost(podcast, podchaserId, Integer.valueOf(rating)));
    }

    public void postEpisodeReview(Episode episode, String text) {
        // The review text travels as the post's key, and a pending review for the same episode is
        // replaced.
        this.episodeReviewPoster.start(new EpisodeReviewPost(episode, text));
    }

    public void postPodcastReview(Podcast podcast, String text) {
        // Same as postEpisodeReview, for a podcast.
        this.podcastReviewPoster.start(new PodcastReviewPost(podcast, text));
    }
}
