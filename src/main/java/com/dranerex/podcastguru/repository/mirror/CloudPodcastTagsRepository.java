/*
 * Mirrors podcast tags between the local tag store and a Firestore collection. Local edits go
 * through TagRepository first, and the affected keys are then handed to PodcastTagsSyncer for
 * upload. A snapshot listener receives cloud documents whose lastUpdated is newer than a saved
 * sync time. It parses them on one single-thread executor and writes them to the local database on
 * another, and the saved sync time only ever moves forward. A main-thread handler delays pushing
 * all local tags until SYNC_INTERVAL_MS has passed since remote tags last arrived; startListening
 * begins both the listener and that push chain, and stopListening ends them.
 */
package com.dranerex.podcastguru.repository.mirror;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import unnamed.AndroidUtils;
import unnamed.ApiError;
import unnamed.Callbacks;
import unnamed.CloudPodcastTag;
import unnamed.DebugLogger;
import unnamed.FirestoreListener;
import unnamed.PodcastActions;
import unnamed.PodcastHelper;
import unnamed.PodcastTagKey;
import unnamed.Prefs;
import unnamed.SimpleExecutorAsyncOperation;
import unnamed.TagRepository;

public class CloudPodcastTagsRepository implements PodcastActions {
    /**
     * Prefs key for the newest cloud lastUpdated value already applied; startListening queries
     * only documents strictly newer than it.
     */
    private final static String PREFS_LAST_SYNC_TIME = "CloudPodcastTagsRepository.last_sync_time";

    // wait 2 min after the last cloud update before pushing local tags to the cloud
    private final static long SYNC_INTERVAL_MS = 120 * 1000;

    private static CloudPodcastTagsRepository instance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     * The constructor keeps only the application context, so the singleton does not hold on to the
     * caller's context.
     */
    public static synchronized CloudPodcastTagsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CloudPodcastTagsRepository(context);
        }

        return instance;
    }

    private final Context context;
    private final TagRepository tagRepository;
    private final PodcastTagsSyncer tagsSyncer;
    private final Handler mainHandler;
    /**
     * Parsing and database updates use separate single-thread executors, so each stage runs its
     * tasks one at a time in submission order.
     */
    private final ExecutorService parseExecutor;
    private final ExecutorService updateExecutor;

    private ListenerRegistration listenerRegistration;
    /**
     * Read by the delayed sync runnable on the main thread; cleared by stopListening so a pending
     * check ends the chain.
     */
    private boolean listening;
    /**
     * Wall-clock time when a non-empty batch of remote tags last arrived, not a cloud timestamp.
     * It starts at 0, so the first sync check finds dT negative and pushes at once.
     */
    private long lastCloudUpdateTime;

    private CloudPodcastTagsRepository(Context context) {
        this.context = context.getApplicationContext();
        tagRepository = TagRepository.getInstance(context);
        mainHandler = new Handler(Looper.getMainLooper());
        parseExecutor = Executors.newSingleThreadExecutor();
        updateExecutor = Executors.newSingleThreadExecutor();
        tagsSyncer = new PodcastTagsSyncer(context);
    }

    @Override
    public void addTag(String name, List<String> podcastIds, Runnable onComplete) {
        // The local write happens first; cloud keys are enqueued only inside the completion
        // runnable, after onComplete. Keys use the lowercased name, so "Comedy" and "comedy" give
        // the same key per podcast. podcastIds is iterated, so it must not be null.
        tagRepository.addTag(name, podcastIds, new Runnable() {
            @Override
            public void run() {
                if (onComplete != null) {
                    onComplete.run();
                }
                String lowerCaseName = name.toLowerCase(Locale.ROOT);
                for (String podcastId : podcastIds) {
                    PodcastTagKey key = new PodcastTagKey(lowerCaseName, podcastId);
                    tagsSyncer.enqueueItem(key);
                }
            }
        });
    }

    @Override
    public void removeTag(String episodeId, String episodeName, Runnable onComplete) {
        tagRepository.removeTag(episodeId, episodeName, new Runnable() {
            @Override
            public void run() {
                if (onComplete != null) {
                    onComplete.run();
                }
                // The key pairs the lowercased first argument with the unchanged second argument,
                // in the same order addTag uses for (name, podcastId).
                PodcastTagKey key = new PodcastTagKey(episodeId.toLowerCase(Locale.ROOT), episodeName);
                tagsSyncer.enqueueItem(key);
            }
        });
    }

    @Override
    public void getAllTags(Consumer<Map<String, List<String>>> callback) {
        tagRepository.getAllTags(callback);
    }

    @Override
    public void deleteTagsForPodcast(String msg) {
        tagRepository.deleteTagsForPodcast(msg);
        // After the local delete, the rows returned by getUnsyncedTagsForPodcast are uploaded
        // straight away rather than queued through enqueueItem.
        List localTags = PodcastDbUtil.getUnsyncedTagsForPodcast(context, msg);
        tagsSyncer.uploadItems(localTags);
    }

    @Override
    public String addGenreTag(Podcast podcast) {
        String id = tagRepository.addGenreTag(podcast);
        // A null id means no genre tag was added, so nothing is enqueued and null is returned to
        // the caller.
        if (id != null) {
            PodcastTagKey key = new PodcastTagKey(id.toLowerCase(Locale.ROOT), podcast.getKey());
            tagsSyncer.enqueueItem(key);
        }
        return id;
    }

    @Override
    public void getTagsForPodcast(String cid, Consumer<List<String>> callback) {
        tagRepository.getTagsForPodcast(cid, callback);
    }

    private void dumpLocalTagsToCloud() {
        DebugLogger.debug("PodcastGuru", "dumpLocalTagsToCloud started");
        tagsSyncer.dumpToCloud();
    }

    private void applyCloudTags(List<CloudPodcastTag> tags, long cloudTime) {
        DebugLogger.debug("PodcastGuru", "Process new podcast tags from cloud: start");
        // Runs the database update on updateExecutor. Listeners are notified only when a row
        // actually changed. cloudTime, the largest document lastUpdated from the parse step, is
        // then saved. On error only a log is written, so the sync time stays put and those
        // documents match the query again the next time startListening runs.
        UpdatePodcastTagsAsyncOperation task = new UpdatePodcastTagsAsyncOperation(context, tags, updateExecutor);
        task.execute(new Callbacks.SuccessCallback<Boolean>() {
                         @Override public void onSuccess(Boolean updatesWereMade) {
                             if (updatesWereMade) {
                                 tagRepository.notifyTagsChanged();
                             }
                             saveLastSyncTime(context, cloudTime);
                             DebugLogger.debug("PodcastGuru", "Process new podcast tags from cloud: done, updatesWereMade: " + updatesWereMade);
                         }
                     },
                     new Callbacks.ErrorCallback<ApiError>() {
                         @Override public void onError(ApiError error) {
                             DebugLogger.error("PodcastGuru", "UpdatePodcastTagsAsyncOperation failed", error);
                         }
                     });
    }

    /**
     * Static and synchronized on the class, because the background operations and the main-thread
     * callbacks all call it. It only moves forward: if 5000 is stored, 4000 leaves it unchanged
     * and 6000 replaces it.
     */
    private synchronized static void saveLastSyncTime(Context context, long time) {
        long lastTime = Prefs.getLong(context, PREFS_LAST_SYNC_TIME);
        if (time > lastTime) {
            Prefs.putLong(context, PREFS_LAST_SYNC_TIME, time);
        }
    }

    /**
     * Clears both the saved sync time and the database's per-tag cloud sync times. An active
     * listener keeps the query it was built with until startListening runs again.
     */
    public void reset() {
        Prefs.remove(context, PREFS_LAST_SYNC_TIME);
        PodcastDbUtil.resetPodcastTagsCloudSyncTime(context);
    }

    private void scheduleTagSync(long delay) {
        // Only one sync chain runs at a time: drop any pending check before posting a new one.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!listening) {
                    // stopListening() cancels pending syncs
                    return;
                }

                long time = System.currentTimeMillis();
                // Example: remote tags arrived 30 s ago, so dT = 120000 - 30000 = 90000 and the
                // check reruns in 90 s. When offline, the check simply retries after a full
                // interval.
                long dT = SYNC_INTERVAL_MS - (time - lastCloudUpdateTime);
                if (!AndroidUtils.isNetworkConnected(context)) {
                    dT = SYNC_INTERVAL_MS;
                }
                if (dT <= 0) {
                    // The chain ends after a push and is not rescheduled; only another
                    // startListening call starts a new one.
                    dumpLocalTagsToCloud();
                } else {
                    scheduleTagSync(dT);
                }
            }
        }, delay);
    }

    public void startListening() {
        listening = true;
        Query collection;
        try {
            collection = tagsSyncer.tagsCollection();
        } catch (Exception e) {
            DebugLogger.warn("PodcastGuru", "Can't get collection ref for podcast tags", e);
            return;
        }
        // Removes any earlier registration so that repeated calls do not stack listeners.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        // Read once here, so the query stays bound to this value for the life of the listener,
        // even as later batches save newer times.
        long lastSync = Prefs.getLong(context, PREFS_LAST_SYNC_TIME);

        // periodically push local tags to the cloud
        scheduleTagSync(SYNC_INTERVAL_MS);

        DebugLogger.debug("PodcastGuru", "Start listening for podcast tags cloud changes");
        // Ascending by lastUpdated. The comparison is strict, so a document whose lastUpdated
        // exactly equals the saved time is not delivered.
        listenerRegistration = collection
                .whereGreaterThan("lastUpdated", lastSync)
                .orderBy("lastUpdated")
                .addSnapshotListener(new FirestoreListener<QuerySnapshot>(context, "podcastTag.sync") {
                    @Override
                    public void onSnapshot(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                        if (error == null && snapshot != null) {
                            // Each snapshot's changes are parsed off the main thread. As usual
                            // with Firestore, the first snapshot reports every matching document
                            // as ADDED.
                            ParsePodcastTagsUpdatesAsyncOperation task =
                                    new ParsePodcastTagsUpdatesAsyncOperation(context, snapshot.getDocumentChanges(), parseExecutor);
                            task.execute(new Callbacks.SuccessCallback<Pair<List<CloudPodcastTag>, Long>>() {
                                             @Override
                                             public void onSuccess(Pair<List<CloudPodcastTag>, Long> result) {
                                                 List<CloudPodcastTag> tags = result.first;
                                                 long lastCloudUpdateMs = result.second;
                                                 // A batch with no foreign tags, such as one holding
                                                 // only this device's own writes, neither resets the
                                                 // push timer nor triggers a database update.
                                                 if (!tags.isEmpty()) {
                                                     lastCloudUpdateTime = System.currentTimeMillis();
                                                     applyCloudTags(tags, lastCloudUpdateMs);
                                                 }
                                             }
                                         },
                                    new Callbacks.ErrorCallback<ApiError>() {
                                        @Override
                                        public void onError(ApiError error) {
                                            DebugLogger.error("PodcastGuru", "ParsePodcastTagsUpdatesAsyncOperation failed", error);
                                        }
                                    });
                        } else {
                            DebugLogger.warn("PodcastGuru", "Can't listen for podcast tags in the cloud", error);
                        }
                    }
                });
    }

    public void stopListening() {
        if (listenerRegistration != null) {
            listenerRegistration.remove();
            listenerRegistration = null;
        }
        listening = false;
        tagsSyncer.stop();
    }

    private static class UpdatePodcastTagsAsyncOperation extends SimpleExecutorAsyncOperation<Boolean> {
        private final List<CloudPodcastTag> tags;

        public UpdatePodcastTagsAsyncOperation(Context context, List<CloudPodcastTag> tags, ExecutorService executor) {
            super("update_podcast_tags", context, executor);
            // Copies the list, so later changes to the caller's list do not reach the background
            // loop.
            this.tags = new ArrayList<>(tags);
        }

        @Override public Boolean doInBackground() throws ApiError {
            boolean hasChanges = false;
            long lastCloudUpdateMs = 0;

            try {
                for (CloudPodcastTag tag : tags) {
                    // Records without a podcast id or tag are skipped and do not count toward
                    // lastCloudUpdateMs.
                    if (TextUtils.isEmpty(tag.getPodcastId()) || TextUtils.isEmpty(tag.getTag())) {
                        // sanity check
                        DebugLogger.warn("PodcastGuru", "broken cloud podcast" +
                                        " tag record due to missing data " + tag);
                        continue;
                    }
                    if (tag.getLastUpdateTime() > lastCloudUpdateMs) {
                        lastCloudUpdateMs = tag.getLastUpdateTime();
                    }
                    boolean updated = PodcastDbUtil.updatePodcastTag(context, tag);
                    DebugLogger.debug("PodcastGuru", "Updating tag from cloud " + tag + " updated=" + updated);
                    if (updated) {
                        hasChanges = true;
                    }
                }

                // Saves the largest per-tag update time among the valid records. If none were
                // valid it stays 0, which cannot replace a stored positive time. The callback
                // later saves the document-level time as well.
                saveLastSyncTime(context, lastCloudUpdateMs);
            } catch (Exception e) {
                // Rows already written before the failure remain; the sync time from this pass is
                // not saved.
                throw new ApiError("UpdatePodcastTagsAsyncOperation failed", e);
            }

            return hasChanges;
        }
    }

    /**
     * Turns Firestore document changes into CloudPodcastTag records, together with the largest
     * lastUpdated among documents written by other devices.
     */
    private static class ParsePodcastTagsUpdatesAsyncOperation extends SimpleExecutorAsyncOperation<Pair<List<CloudPodcastTag>, Long>> {
        // tags written by this device are not re-imported
        final String deviceId;
        final List<DocumentChange> documentChanges;
        public ParsePodcastTagsUpdatesAsyncOperation(Context context,
                                                     List<DocumentChange> documentChanges, ExecutorService executor) {
            super("parse_podcast_tags_updates", context, executor);
            // Computed when the operation is built, for comparison with each document's
            // originDeviceId.
            deviceId = PodcastHelper.getDeviceId(context);
            this.documentChanges = documentChanges;
        }

        @Override public Pair<List<CloudPodcastTag>, Long> doInBackground() throws ApiError {
            try {
                List<CloudPodcastTag> parsedTags;
                String podcastId, tagsStr;
                Long lastUpdated;
                String originDeviceId;
                long lastCloudUpdateMs = 0;
                long libraryUpdateTimeMs = 0;
                DebugLogger.debug("PodcastGuru", "processing " + documentChanges.size() + " podcast tags docs from cloud");

                Gson gson = new Gson();
                List<CloudPodcastTag> remoteChanges = new ArrayList<>();
                for(DocumentChange documentChange : documentChanges) {
                    // Only ADDED and MODIFIED have cases; REMOVED changes fall through the switch
                    // and are ignored.
                    switch (documentChange.getType()) {
                        case ADDED:
                        case MODIFIED:
                            DocumentSnapshot document = documentChange.getDocument();
                            try {
                                originDeviceId = document.getString("originDeviceId");
                                tagsStr = document.getString("tags");
                                // getLong yields null for a missing field, which is treated as 0
                                // below. A field of the wrong type throws, and the whole document
                                // is skipped.
                                lastUpdated = document.getLong("lastUpdated");
                            } catch (Exception e) {
                                DebugLogger.error("PodcastGuru", "Wrong types while parsing a DocumentSnapshot for Podcast tags", e);
                                continue;
                            }
                            if (lastUpdated == null) {
                                lastUpdated = 0L;
                            }

                            // Objects.equals tolerates a null originDeviceId, which counts as
                            // another device. This device's own documents are not parsed and only
                            // feed libraryUpdateTimeMs.
                            if (!Objects.equals(deviceId, originDeviceId)) {
                                try {
                                    // The tags field holds a JSON array of CloudPodcastTag. The
                                    // document id is the podcast id and is copied into each parsed
                                    // tag. A null tagsStr yields null from Gson and adds nothing.
                                    parsedTags = gson.fromJson(tagsStr, new TypeToken<List<CloudPodcastTag>>() {
                                    }.getType());
                                    if (parsedTags != null) {
                                        podcastId = document.getId();
                                        for (CloudPodcastTag tag : parsedTags) {
                                            tag.setPodcastId(podcastId);
                                        }
                                        remoteChanges.addAll(parsedTags);
                                    }
                                } catch (JsonSyntaxException e) {
                                    DebugLogger.error("PodcastGuru", "Can't parse podcast tags string from cloud: " + tagsStr, e);
                                    // A document that cannot be parsed is skipped and does not
                                    // advance lastCloudUpdateMs.
                                    continue;
                                }

                                // This runs even when parsedTags was null, so an empty foreign
                                // document still moves the cloud time forward.
                                if (lastCloudUpdateMs < lastUpdated) {
                                    lastCloudUpdateMs = lastUpdated;
                                }
                            } else {
                                if (libraryUpdateTimeMs < lastUpdated) {
                                    libraryUpdateTimeMs = lastUpdated;
                                }
                            }

                            break;
                    }
                }

                if (libraryUpdateTimeMs != 0) {
                    // move the sync point to 15 minutes before this device's latest cloud update
                    if (AndroidUtils.isNetworkConnected(context)) {
                        // 15 * 60 * 1000 = 900000 ms. If this device's newest write has
                        // lastUpdated 1,000,000,000, then 999,100,000 is saved, but only when it
                        // exceeds the stored time and the network is connected.
                        saveLastSyncTime(context, libraryUpdateTimeMs - 15 * 60 * 1000);
                    }
                }

                // The caller uses the second value as the sync time to save once the tags have
                // been applied.
                return new Pair<>(remoteChanges, lastCloudUpdateMs);
            } catch (Exception e) {
                throw new ApiError("ParsePodcastTagsUpdatesAsyncOperation failed", e);
            }
        }
    }
}
