/*
 * Keeps the signed-in user's podcast subscriptions in a subscriptions collection under the user's
 * Firestore document and mirrors them in memory. startSync triggers a cache-only read, and once
 * that succeeds a live snapshot listener is attached. Every snapshot passes through
 * updateSubscriptions, which rebuilds the subscribedIds set, updates the has-subscriptions setting
 * and hands the parsed Podcast list to the registered SubscriptionCallback. Writes (subscribe,
 * single or bulk unsubscribe, score increment and feed URL update) go through FirestoreOps helpers
 * and report back through Consumer or Runnable callbacks. One process-wide instance is held in a
 * static field.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class SubscriptionManager {

    /**
     * Created lazily by getInstance and keeps the Context from the first call; contexts passed to
     * later calls are ignored.
     */
    public static SubscriptionManager instance;
    /**
     * These are the stored document keys. toPodcast reads the same keys as string literals, so a
     * change here must be mirrored there.
     */
    private static final String SUBSCRIPTIONS_COLLECTION = "subscriptions";
    private static final String FEED_URL_FIELD = "feedUrl";
    private static final String POD_TITLE_FIELD = "collectionName";
    private static final String TITLE_FIELD = "artist";
    private static final String GENRE_FIELD = "genre";
    private static final String LAST_FETCH_FIELD = "score";
    private static final String IMAGE_PATH_FIELD = "artworkUrl";
    private static final String DESCRIPTION_FIELD = "summary";
    private static final String KEY_FIELD = "itunesId";
    private static final String ETAG_FIELD = "itunes_type";
    private static final String FUNDING_URL_FIELD = "fundingUrl";
    private static final String AUTHOR_FIELD = "fundingCta";
    /**
     * Maximum number of deletes per WriteBatch in unsubscribePodcasts, matching Firestore's limit
     * of 500 writes per batch.
     */
    private static final int TRANSACTION_BATCH_SIZE = 500;
    public final Context appContext;
    public ListenerRegistration listenerRegistration;
    /**
     * updateSubscriptions and stopListening replace this set as a whole rather than changing it.
     * It starts empty, so isSubscribed is false before the first snapshot.
     */
    public Set subscribedIds = Collections.emptySet();
    public SubscriptionCallback listener;
    /**
     * Set by startSync and cleared only after a ProgressTracker has received a synced count.
     */
    public boolean pendingFirstSync;

    /**
     * onSubscriptionsChanged receives the parsed list on every applied snapshot; onError runs when
     * the snapshot listener reports an error.
     */
    public interface SubscriptionCallback {
        void onSubscriptionsChanged(List list);

        void onError();
    }

    public SubscriptionManager(Context context) {
        this.appContext = context;
    }

    /**
     * Returns null for a null snapshot or one whose itunesId is missing or empty, so callers can
     * skip it. A missing score becomes 0.
     */
    public static Podcast toPodcast(DocumentSnapshot snapshot) {
        if (snapshot == null) {
            return null;
        }
        String key = snapshot.getString("itunesId");
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Podcast podcast = new Podcast();
        podcast.setKey(key);
        podcast.setTitle(snapshot.getString("artist"));
        podcast.setKeywords(snapshot.getString("artworkUrl"));
        podcast.setOwner(snapshot.getString("collectionName"));
        podcast.setFeedUrl(snapshot.getString("feedUrl"));
        podcast.setCategory(snapshot.getString("genre"));
        podcast.setPublisher(snapshot.getString("summary"));
        podcast.setName(snapshot.getString("fundingUrl"));
        podcast.setAuthor(snapshot.getString("fundingCta"));
        Long score = snapshot.getLong("score");
        podcast.setLastFetch(score == null ? 0L : score.longValue());
        return podcast;
    }

    /**
     * The static synchronized modifier and the inner block both lock the class object, so
     * concurrent first calls create only one instance.
     */
    public static synchronized SubscriptionManager getInstance(Context applicationContext) {
        SubscriptionManager inst;
        synchronized (SubscriptionManager.class) {
            if (instance == null) {
                instance = new SubscriptionManager(applicationContext);
            }
            inst = instance;
        }
        return inst;
    }

    /**
     * Builds the document that subscribePodcast writes. The display name and publisher text pass
     * through StringUtils2 helpers with limits of 10240 and 204800 before storage.
     */
    public static Map toFirestoreMap(Podcast podcast) {
        Map map = new HashMap();
        map.put(TITLE_FIELD, podcast.getTitle());
        map.put(IMAGE_PATH_FIELD, StringUtils2.nullIfLonger(podcast.getDisplayName(), 10240));
        map.put(POD_TITLE_FIELD, podcast.getOwner());
        map.put(FEED_URL_FIELD, podcast.getFeedUrl());
        map.put(GENRE_FIELD, podcast.getCategory());
        map.put(KEY_FIELD, podcast.getKey());
        map.put(DESCRIPTION_FIELD, StringUtils2.truncate(podcast.getPublisher(), 204800));
        map.put(LAST_FETCH_FIELD, podcast.getLastFetch());
        map.put(ETAG_FIELD, podcast.getEtag());
        map.put(FUNDING_URL_FIELD, podcast.getName());
        map.put(AUTHOR_FIELD, podcast.getAuthor());
        return map;
    }

    public final void loadFromCache() {
        // Source.CACHE reads only the local Firestore cache, so known subscriptions appear without
        // a server round trip; an empty cache leaves the current state untouched.
        subscriptionsCollection().get(Source.CACHE).addOnSuccessListener(new NamedSuccessListener<QuerySnapshot>(this.appContext, "user.subscriptions.get_all") {
            @Override
            public void onResult(QuerySnapshot snapshot) {
                if (!snapshot.isEmpty()) {
                    SubscriptionManager.this.updateSubscriptions(snapshot);
                }
                // The live listener starts after the cache read succeeds, whether or not it
                // returned documents. If the read fails, the error is only logged.
                SubscriptionManager.this.listenForSubscriptions();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLogger.error("PodcastGuru", "Couldn't load subscriptions from firestore!", e);
            }
        });
    }

    /**
     * Document ids are podcast keys, so each key has at most one subscription document.
     */
    public final DocumentReference podcastDocument(String key) {
        return subscriptionsCollection().document(key);
    }

    /**
     * listenForSubscriptions catches NoUserException from this call, since resolving the current
     * user's document can fail.
     */
    public final CollectionReference subscriptionsCollection() {
        return PodcastDocuments.currentUserDocument().collection(SUBSCRIPTIONS_COLLECTION);
    }

    /**
     * runnable, when non-null, runs once on every path: right away if the podcast is not in
     * subscribedIds, otherwise after the transaction either succeeds or fails.
     */
    public void incrementScore(String podcastId, final Runnable runnable) {
        if (!isSubscribed(podcastId)) {
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        // The read and the write share one transaction, so concurrent increments are retried by
        // Firestore rather than overwriting each other.
        FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) {
                DocumentReference dr = SubscriptionManager.this.podcastDocument(podcastId);
                DocumentSnapshot snapshot = FirestoreOps.transactionGet(SubscriptionManager.this.appContext, transaction, dr, "episode.score.read", 1L);
                // A missing document or score counts as 0, so the first increment writes 1; a
                // stored 4 becomes 5.
                long oldScore = 0;
                if (snapshot != null && snapshot.getLong(SubscriptionManager.LAST_FETCH_FIELD) != null) {
                    oldScore = snapshot.getLong(SubscriptionManager.LAST_FETCH_FIELD).longValue();
                }
                FirestoreOps.transactionUpdate(SubscriptionManager.this.appContext, transaction, dr, "episode.score.write", SubscriptionManager.LAST_FETCH_FIELD, oldScore + 1);
                return null;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLogger.error("PodcastGuru", "Failure incrementing score on podcast", e);
                Runnable runnable2 = runnable;
                if (runnable2 != null) {
                    runnable2.run();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Runnable runnable2 = runnable;
                if (runnable2 != null) {
                    runnable2.run();
                }
            }
        });
    }

    /**
     * Answers from the in-memory set filled by snapshots, not from Firestore. It returns false
     * until the first snapshot and after stopListening.
     */
    public final boolean isSubscribed(String key) {
        return this.subscribedIds.contains(key);
    }

    public final void listenForSubscriptions() {
        Query query;
        try {
            query = subscriptionsCollection();
        } catch (NoUserException e) {
            DebugLogger.error("PodcastGuru", "listenForSubscriptions failed: no Firebase user", e);
            return;
        }
        // Removing any earlier registration keeps at most one snapshot listener active when this
        // runs again, for example from a second loadFromCache.
        if (this.listenerRegistration != null) {
            this.listenerRegistration.remove();
        }
        this.listenerRegistration = query.addSnapshotListener(new FirestoreListener<QuerySnapshot>(this.appContext, "subscriptions.sync") {
            @Override
            public void onSnapshot(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                // The error and the snapshot are handled independently, so a non-null snapshot is
                // still applied after onError.
                if (error != null) {
                    DebugLogger.error("PodcastGuru", "Subscriptions Firestore listener failed", error);
                    if (SubscriptionManager.this.listener != null) {
                        SubscriptionManager.this.listener.onError();
                    }
                }
                if (snapshot != null) {
                    SubscriptionManager.this.updateSubscriptions(snapshot);
                }
            }
        });
    }

    /**
     * Documents that toPodcast cannot parse are logged and left out of both the list and
     * subscribedIds.
     */
    public final void updateSubscriptions(QuerySnapshot snapshot) {
        List<Podcast> subscriptions = new ArrayList<>(snapshot.size());
        Iterator<QueryDocumentSnapshot> iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            QueryDocumentSnapshot queryDocumentSnapshot = iterator.next();
            Podcast podcast = toPodcast(queryDocumentSnapshot);
            if (podcast != null) {
                subscriptions.add(podcast);
            } else {
                DebugLogger.error("PodcastGuru", "Unable to parse podcast from Firestore " + queryDocumentSnapshot);
            }
        }
        // An empty result, for example after the last unsubscribe, records that the user has no
        // subscriptions.
        AppComponents.getInstance().getSettings(this.appContext).setHasSubscriptions(!subscriptions.isEmpty());
        this.subscribedIds = (Set) subscriptions.stream().map(Podcast::getKey).collect(Collectors.toSet());
        if (this.listener != null) {
            this.listener.onSubscriptionsChanged(subscriptions);
        }
        // While no ProgressTracker is available, the first-sync report is attempted again on later
        // snapshots. Once delivered, it is not sent again until startSync sets the flag.
        if (this.pendingFirstSync) {
            ProgressTracker progressTracker = AppComponents.getInstance().getProgressTracker(this.appContext);
            if (progressTracker != null) {
                progressTracker.onSubscriptionsSynced(subscriptions.size());
                this.pendingFirstSync = false;
            }
        }
    }

    public void setListener(SubscriptionCallback listener) {
        this.listener = listener;
    }

    /**
     * Starts the cache read and then sets the first-sync flag, so the next applied snapshot
     * reports its count.
     */
    public void startSync() {
        loadFromCache();
        this.pendingFirstSync = true;
    }

    /**
     * Clearing the ids makes isSubscribed false for every key; the SubscriptionCallback stays
     * registered.
     */
    public void stopListening() {
        if (this.listenerRegistration != null) {
            this.listenerRegistration.remove();
            this.listenerRegistration = null;
        }
        this.subscribedIds = Collections.emptySet();
    }

    /**
     * onResult receives the exception on failure or null on success. It is skipped when it is null
     * or when the cancelable reports cancellation.
     */
    public void subscribePodcast(final Podcast podcast, EpisodeBatch episodeBatch, final Cancelable cancelable, final Consumer onResult) {
        DocumentReference dr;
        try {
            dr = podcastDocument(podcast.getKey());
        } catch (Exception firestoreException) {
            DebugLogger.error("PodcastGuru", "subscribeToPodcastAsync (Firestore) failed get podcast reference", firestoreException);
            if (onResult != null && !Cancelable.isCancelledSafe(cancelable)) {
                onResult.accept(firestoreException);
            }
            return;
        }
        FirestoreOps.save(this.appContext, dr, "user.subscription.add", toFirestoreMap(podcast)).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLogger.error("PodcastGuru", "Failed to subscribe to the podcast", e);
                if (onResult != null && !Cancelable.isCancelledSafe(cancelable)) {
                    onResult.accept(e);
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                DebugLogger.debug("PodcastGuru", "firebase subscribed to the podcast " + podcast.getOwner());
                if (onResult != null && !Cancelable.isCancelledSafe(cancelable)) {
                    onResult.accept(null);
                }
            }
        });
    }

    /**
     * Follows the same callback contract as subscribePodcast: an exception or null, suppressed
     * after cancellation.
     */
    public void unsubscribePodcast(Podcast podcast, final Cancelable cancelable, final Consumer onResult) {
        DebugLogger.debug("PodcastGuru", "firebase unsubscribe from podcast: " + podcast.getOwner());
        DocumentReference dr;
        try {
            dr = podcastDocument(podcast.getKey());
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "unsubscribePodcastAsync (Firestore) failed get podcast reference", e);
            if (onResult != null && !Cancelable.isCancelledSafe(cancelable)) {
                onResult.accept(e);
            }
            return;
        }
        Task deleteTask = FirestoreOps.deleteDocument(this.appContext, "user.podcast.rm_subscription", dr);
        deleteTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task task) {
                // A cancelled task carries no exception, so a new one is created for it. A failed
                // task passes its own exception, and success leaves null.
                Exception exFinal = null;
                if (task.isCanceled()) {
                    DebugLogger.error("PodcastGuru", "Firestore: failed to unsubscribe from podcast");
                    exFinal = new Exception("Firestore failed to unsubscribe from podcast: Task was cancelled");
                } else if (!task.isSuccessful()) {
                    exFinal = task.getException();
                    DebugLogger.error("PodcastGuru", "Firestore: failed to unsubscribe from podcast", exFinal);
                }
                if (onResult != null && !Cancelable.isCancelledSafe(cancelable)) {
                    onResult.accept(exFinal);
                }
            }
        });
    }

    /**
     * For example, 1201 podcasts are committed at counts 500 and 1000, with a final batch of 201,
     * giving three tasks.
     */
    public void unsubscribePodcasts(List podcasts, final Cancelable cancelable, final Consumer onResult) {
        WriteBatch unsubBatch = FirebaseFirestore.getInstance().batch();
        List<Task<Void>> updateTasks = new ArrayList<>();
        try {
            int count = 0;
            // Firestore batches are committed every TRANSACTION_BATCH_SIZE deletes
            for (Iterator it = podcasts.iterator(); it.hasNext(); ) {
                Podcast podcast = (Podcast) it.next();
                DocumentReference doc = podcastDocument(podcast.getKey());
                FirestoreOps.batchDelete(this.appContext, "user.subscription.delete", unsubBatch, doc);
                count++;
                if (count == TRANSACTION_BATCH_SIZE) {
                    updateTasks.add(unsubBatch.commit());
                    WriteBatch unsubBatch2 = FirebaseFirestore.getInstance().batch();
                    unsubBatch = unsubBatch2;
                    count = 0;
                }
            }
            // Commits the leftover partial batch. When the total is an exact multiple of 500,
            // count is 0 here and no empty batch is committed.
            if (count != 0) {
                updateTasks.add(unsubBatch.commit());
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Firestore unsubscribePodcastsAsync: failed preparing batches", e);
            if (onResult != null && !Cancelable.isCancelledSafe(cancelable)) {
                onResult.accept(e);
            }
            return;
        }
        // whenAll completes successfully for an empty list, so an empty podcasts list yields
        // onResult(null). If any batch fails, the combined task fails.
        Tasks.whenAll(updateTasks).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    if (onResult != null && !Cancelable.isCancelledSafe(cancelable)) {
                        onResult.accept(null);
                        return;
                    }
                    return;
                }
                Exception e = task.getException();
                DebugLogger.error("PodcastGuru", "Firestore unsubscribePodcastsAsync failed", e);
                if (onResult != null && !Cancelable.isCancelledSafe(cancelable)) {
                    onResult.accept(e);
                }
            }
        });
    }

    /**
     * Writes only the feed URL field of the existing subscription document. Podcasts without a
     * feed URL are skipped, and failures are only logged because there is no callback.
     */
    public void updateCloudData(final Podcast podcast) {
        String feedUrl = podcast.getFeedUrl();
        if (TextUtils.isEmpty(feedUrl)) {
            return;
        }
        DocumentReference dr;
        try {
            dr = podcastDocument(podcast.getKey());
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "updateCloudData (Firestore) failed get podcast reference", e);
            return;
        }
        FirestoreOps.updateField(this.appContext, dr, "user.subscription.update", FEED_URL_FIELD, feedUrl).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLogger.error("PodcastGuru", "updateCloudData failed to update podcast", e);
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                DebugLogger.debug("PodcastGuru", "updateCloudData saved updated podcast " + podcast.getOwner());
            }
        });
    }
}
