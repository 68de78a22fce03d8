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

    public final HashMap episodeCallbacks = new HashMap<String, Review>();
    public final HashMap podcastCallbacks = new HashMap<String, Review>();

    public final HashMap podcastDone = new HashMap<String, Boolean>();
    public final HashMap episodeDone = new HashMap<String, Boolean>();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final PodcastReviewPoster podcastReviewPoster;
    public final EpisodeReviewPoster episodeReviewPoster;
    public final PodcastRatingPoster podcastRatingPoster;
    public final EpisodeRatingPoster episodeRatingPoster;

    
    /**
     * key holds the payload (an Integer for ratings, the text for reviews). getKey() instead
     * returns the target's id, which is used for de-duplication.
     */
    public static abstract class Post {
        public UUID uuid;
        public Object target;
        public Object key;


        
        public Post(Object key, Object target) {
            // Tells apart successive posts for the same target after one replaces another.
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
        public PodcastReviewPost(Podcast podcast, String str) {
            super(str, podcast);
        }

        public String getKey() {
            return ((Podcast) this.target).getKey();
        }
    }

    
    public static class EpisodeReviewPost extends Post {
        public EpisodeReviewPost(Episode episode, String str) {
            super(str, episode);
        }

        public String getKey() {
            return ((Episode) this.target).getEpisodeId();
        }
    }

    
    public static abstract class PostPoster {
        public final Context context;
        public final ArrayList<Post> pending = new ArrayList<>();

        public abstract void onFinished(String str);

        public abstract void retry(Post post, int i, long j);

        public PostPoster(Context context2) {
            this.context = context2.getApplicationContext();
        }

        
        // true when no post with this key is waiting
        public boolean isPending(String str) {
            return this.pending.stream().noneMatch(post -> str.equals(post.getKey()));
        }

        public void onSuccess(Post post) {
            DebugLogger.debug("PodcastGuru", "Post success " + post.uuid + " " + getClass().getSimpleName());
            removePost(post.uuid);
            onFinished(post.getKey());
        }

        public void onError(Post post, int i, long j) {
            int i2 = i - 1;
            DebugLogger.debug("PodcastGuru", "Post error " + post.uuid + " remainingAttempts: " + i2 + " " + getClass().getSimpleName());
            // i is the number of attempts left, counting this one. Starting from 5 in start(),
            // that makes five attempts before giving up.
            if (i <= 1) {
                removePost(post.uuid);
                onFinished(post.getKey());
            } else if (this.pending.stream().noneMatch(other -> other.uuid.equals(post.uuid))) {
                removePost(post.uuid);
            } else {
                // j doubles on each retry: 30000, 60000, 120000, 240000. A post replaced during the
                // wait is not sent after the one that replaced it.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (this.pending.stream().anyMatch(other -> other.uuid.equals(post.uuid))) {
                        retry(post, i2, j * 2);
                    }
                }, j);
            }
        }

        public void start(Post post) {
            DebugLogger.debug("PodcastGuru", "Post start " + post.uuid + " " + getClass().getSimpleName());
            // Only one post per target waits at a time; the older one's next error fails the check
            // in onError.
            this.pending.removeIf(other -> other.getKey().equals(post.getKey()));
            this.pending.add(post);
            retry(post, 5, 30000);
        }

        public final void removePost(final UUID uuid) {
            this.pending.removeIf(post -> post.uuid.equals(uuid));
        }

        public PodchaserManager getReviewApi() {
            return PodchaserManager.getInstance(this.context);
        }

        public RatingRepository getPodcastApi() {
            return RatingRepository.getInstance(this.context);
        }
    }

    
    public class PodcastRatingPoster extends PostPoster {
        public void onFinished(String str) {
            ReviewPoster.this.markPodcastDone(str);
        }

        public void retry(Post post, int i, long j) {
            submit((PodcastRatingPost) post, i, j);
        }

        public PodcastRatingPoster(Context context) {
            super(context);
        }

        public void submit(final PodcastRatingPost podcastRatingPost, final int i, final long j) {
            getPodcastApi().setPodcastRating((Podcast) podcastRatingPost.target, podcastRatingPost.podchaserId, ((Integer) podcastRatingPost.key).intValue(), result -> onSuccess(podcastRatingPost), failure -> onError(podcastRatingPost, i, j));
        }
    }

    
    public class EpisodeRatingPoster extends PostPoster {
        public void onFinished(String str) {
            ReviewPoster.this.markEpisodeDone(str);
        }

        public void retry(Post post, int i, long j) {
            submit((EpisodeRatingPost) post, i, j);
        }

        public EpisodeRatingPoster(Context context) {
            super(context);
        }

        public void submit(final EpisodeRatingPost episodeRatingPost, final int i, final long j) {
            getPodcastApi().setEpisodeRating((Episode) episodeRatingPost.target, episodeRatingPost.podchaserId, ((Integer) episodeRatingPost.key).intValue(), result -> onSuccess(episodeRatingPost), failure -> onError(episodeRatingPost, i, j));
        }
    }

    
    public class PodcastReviewPoster extends PostPoster {
        public void onFinished(String str) {
            ReviewPoster.this.markPodcastDone(str);
        }

        public void retry(Post post, int i, long j) {
            submit((PodcastReviewPost) post, i, j);
        }

        public PodcastReviewPoster(Context context) {
            super(context);
        }

        public void submit(final PodcastReviewPost podcastReviewPost, final int i, final long j) {
            getReviewApi().submitPodcastReview((Podcast) podcastReviewPost.target, (String) podcastReviewPost.key, result -> onSuccess(podcastReviewPost), failure -> {
                DebugLogger.error("PodcastGuru", "Review post failed", (Throwable) failure);
                onError(podcastReviewPost, i, j);
            });
        }
    }

    
    public class EpisodeReviewPoster extends PostPoster {
        public void onFinished(String str) {
            ReviewPoster.this.markEpisodeDone(str);
        }

        public void retry(Post post, int i, long j) {
            submit((EpisodeReviewPost) post, i, j);
        }

        public EpisodeReviewPoster(Context context) {
            super(context);
        }

        public void submit(final EpisodeReviewPost episodeReviewPost, final int i, final long j) {
            getReviewApi().submitEpisodeReview((Episode) episodeReviewPost.target, (String) episodeReviewPost.key, result -> onSuccess(episodeReviewPost), failure -> {
                DebugLogger.error("PodcastGuru", "Review post failed", (Throwable) failure);
                onError(episodeReviewPost, i, j);
            });
        }
    }

    /**
     * The first caller's context is used; later contexts are ignored.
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

    
    public ReviewPoster(Context context) {
        // The application context is held so the singleton does not keep an Activity alive.
        Context applicationContext = context.getApplicationContext();
        this.podcastReviewPoster = new PodcastReviewPoster(applicationContext);
        this.episodeReviewPoster = new EpisodeReviewPoster(applicationContext);
        this.podcastRatingPoster = new PodcastRatingPoster(applicationContext);
        this.episodeRatingPoster = new EpisodeRatingPoster(applicationContext);
    }

    public void addEpisodeCallback(String str, Review callback) {
        this.episodeCallbacks.put(str, callback);
        // Resetting the flag to FALSE cancels a pending delayed removal, so a newly registered
        // callback survives it.
        this.episodeDone.put(str, Boolean.FALSE);
    }

    public void addPodcastCallback(String str, Review callback) {
        this.podcastCallbacks.put(str, callback);
        this.podcastDone.put(str, Boolean.FALSE);
    }

    public final void markEpisodeDone(final String str) {
        // Both must report nothing waiting for this key (isPending is true when none waits), so
        // the callback outlives the slower of review and rating.
        if (this.episodeReviewPoster.isPending(str) && this.episodeRatingPoster.isPending(str)) {
            this.episodeDone.put(str, Boolean.TRUE);
            // Runs on the main thread 10 s later and removes the callback only if no new
            // registration reset the flag meanwhile.
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    if (Objects.equals(ReviewPoster.this.episodeDone.get(str), Boolean.TRUE)) {
                        ReviewPoster.this.episodeCallbacks.remove(str);
                        ReviewPoster.this.episodeDone.remove(str);
                    }
                }
            }, 10000);
        }
    }

    public final void markPodcastDone(final String str) {
        if (this.podcastReviewPoster.isPending(str) && this.podcastRatingPoster.isPending(str)) {
            this.podcastDone.put(str, Boolean.TRUE);
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    if (Objects.equals(ReviewPoster.this.podcastDone.get(str), Boolean.TRUE)) {
                        ReviewPoster.this.podcastCallbacks.remove(str);
                        ReviewPoster.this.podcastDone.remove(str);
                    }
                }
            }, 10000);
        }
    }

    /**
     * Returns null when nothing is registered or after the delayed removal.
     */
    public Review getEpisodeCallback(String str) {
        return (Review) this.episodeCallbacks.get(str);
    }

    public Review getPodcastCallback(String str) {
        return (Review) this.podcastCallbacks.get(str);
    }

    /**
     * The rating is stored as the post's key and passed on to setEpisodeRating.
     */
    public void postEpisodeRating(Episode episode, int podchaserId, int rating) {
        this.episodeRatingPoster.start(new EpisodeRatingPost(episode, podchaserId, Integer.valueOf(rating)));
    }

    public void postPodcastRating(Podcast podcast, int podchaserId, int rating) {
        this.podcastRatingPoster.start(new PodcastRatingPost(podcast, podchaserId, Integer.valueOf(rating)));
    }

    public void postEpisodeReview(Episode episode, String str) {
        this.episodeReviewPoster.start(new EpisodeReviewPost(episode, str));
    }

    public void postPodcastReview(Podcast podcast, String str) {
        this.podcastReviewPoster.start(new PodcastReviewPost(podcast, str));
    }
}
