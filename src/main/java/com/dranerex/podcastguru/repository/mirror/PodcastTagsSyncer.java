/*
 * Mirrors local podcast tags into Firestore, one document per podcast id under the current user's
 * "podcast_tags" collection, with the tags stored as a JSON list in the "tags" field. dumpToCloud
 * queues every unsynced local tag through uploadItems, and keyOf turns a tag into a
 * case-insensitive key. createOperation snapshots the pending key-to-time map into a
 * SyncPodcastTagsAsyncOperation. That operation loads the pending tags, groups them by podcast and
 * runs one transaction per podcast that merges local tags into the remote list by last-update
 * time. It then stamps the tags of successful transactions with the sync start time before calling
 * onSyncFinished.
 */
package com.dranerex.podcastguru.repository.mirror;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Transaction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import unnamed.AsyncLoader;
import unnamed.CloudPodcastTag;
import unnamed.CloudSyncer;
import unnamed.Callbacks;
import unnamed.ContextTask;
import unnamed.DebugLogger;
import unnamed.PodcastHelper;
import unnamed.PodcastTag;
import unnamed.PodcastTagKey;
import unnamed.ApiError;
import unnamed.PodcastDocuments;
import unnamed.FirestoreOps;

public class PodcastTagsSyncer extends CloudSyncer {
    public PodcastTagsSyncer(Context context) {
        super(context);
    }

    /**
     * Runs on a background loader. The lambda reads only tags not yet marked as synced in the
     * local database and passes all of them to uploadItems, which receives an empty list when
     * nothing is unsynced.
     */
    @Override
    public void dumpToCloud() {
        var loader = AsyncLoader.execute("dump_podcast_tags_to_cloud", appContext, () -> {
            List<PodcastTag> allPodcastTags = PodcastDbUtil.getUnsyncedTags(appContext);
            DebugLogger.debug("PodcastGuru", "dump podcast tags: "
                              + "all local tags count=" + allPodcastTags.size());
            uploadItems(allPodcastTags);
        });
        loader.execute(null, null);
    }

    /**
     * Lower-cases the tag with Locale.ROOT so "News" and "news" on the same podcast give the same
     * key. execute builds the keys of synced tags the same way, so those keys match the ones
     * queued here.
     */
    @Override
    public Object keyOf(Object item) {
        PodcastTag tag = (PodcastTag) item;
        return new PodcastTagKey(tag.getTag().toLowerCase(Locale.ROOT), tag.getPodcastId());
    }

    /**
     * The constructor copies the inherited pending map, so later changes to pending do not alter
     * the set this operation syncs.
     */
    @Override
    public synchronized Callbacks createOperation() {
        return new SyncPodcastTagsAsyncOperation(appContext, pending);
    }

    public final DocumentReference tagDocument(String podcastId) {
        return tagsCollection().document(podcastId);
    }

    public CollectionReference tagsCollection() {
        return PodcastDocuments.currentUserDocument()
                   .collection("podcast_tags");
    }

    public class SyncPodcastTagsAsyncOperation extends ContextTask {
        /**
         * Snapshot of the pending map taken at construction. Its keys select which local tags are
         * loaded, and the whole map is passed back to onSyncFinished.
         */
        public final HashMap<PodcastTagKey, Long> podcastTags;

        public SyncPodcastTagsAsyncOperation(Context context, HashMap updateTimes) {
            super("sync_podcast_tags_to_cloud", context);
            podcastTags = new HashMap<>(updateTimes);
        }

        public static Context contextOfOperation(SyncPodcastTagsAsyncOperation operation) {
            return operation.context;
        }

        public static Context contextForUpdate(SyncPodcastTagsAsyncOperation operation) {
            return operation.context;
        }

        public static Context contextForCreate(SyncPodcastTagsAsyncOperation operation) {
            return operation.context;
        }

        /**
         * Any exception from the run is wrapped in ApiError. A failed transaction does not reach
         * that catch: it is caught around the await and only keeps that podcast's tags out of the
         * synced list.
         */
        @Override
        public Void execute() throws ApiError {
            try {
                // Taken before the local read; it is the value stored as the cloud sync time of
                // every tag that syncs in this run.
                long syncTime = System.currentTimeMillis();

                var localTags = PodcastDbUtil.loadPodcastTags(context, new ArrayList<>(podcastTags.keySet()));
                DebugLogger.debug("PodcastGuru", "sync podcast tags start n=" + localTags.size());
                // Grouping by podcast id means each podcast document is read and written once, in
                // a single transaction, however many of its tags changed.
                var groupedTags = new HashMap<String, List<PodcastTag>>();
                for (var localTag : localTags) {
                    groupedTags.computeIfAbsent(localTag.getPodcastId(), k -> new ArrayList<>())
                        .add(localTag);
                }

                List<PodcastTagKey> syncedTags = new ArrayList<>(localTags.size());
                List<Task<List<PodcastTagKey>>> tasks = new ArrayList<>(localTags.size());

                for (var entry : groupedTags.entrySet()) {
                    // Firestore can rerun a transaction function when the document changes
                    // underneath it, so the merge is rebuilt from the fresh snapshot each time and
                    // writes only through the transaction.
                    var task = FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<List<PodcastTagKey>>() {
                        @Override
                        public List<PodcastTagKey> apply(Transaction transaction) {
                            var podcastId = entry.getKey();

                            DocumentReference document = documentOf(PodcastTagsSyncer.this, podcastId);
                            DocumentSnapshot tagDocument = FirestoreOps.transactionGet(appContext, transaction, document, "podcast.tag.sync", 1L);

                            Gson gson = new Gson();

                            String podcastTagsJson = tagDocument.getString("tags");

                            // A missing field, an empty string or unparsable JSON leaves
                            // remoteTags null, and it becomes an empty list below. Every local tag
                            // then counts as new, so the bad remote value is replaced on write.
                            List<CloudPodcastTag> remoteTags = null;
                            if (!TextUtils.isEmpty(podcastTagsJson)) {
                                try {
                                    remoteTags = gson.fromJson(podcastTagsJson, new TypeToken<List<CloudPodcastTag>>() {}.getType());
                                } catch (Exception e) {
                                    DebugLogger.error("PodcastGuru", "Can't parse podcast tags from cloud: " + podcastTagsJson, e);
                                }
                            }

                            if (remoteTags == null) {
                                remoteTags = new ArrayList<>();
                            }

                            // Drops remote entries without tag text, so the case-insensitive match
                            // below never lower-cases null.
                            remoteTags.removeIf(remoteTag -> remoteTag.getTag() == null);

                            List<CloudPodcastTag> newTags = new ArrayList<>();

                            boolean remoteUpdated = false;
                            for (var localTag : entry.getValue()) {
                                var lowerCaseTag = localTag.getTag().toLowerCase(Locale.ROOT);
                                // Matching is case-insensitive and takes the first remote entry;
                                // for example, local "Tech" matches remote "tech".
                                CloudPodcastTag existingRemoteTag = remoteTags.stream()
                                                                        .filter(remoteTag -> lowerCaseTag.equals(remoteTag.getTag().toLowerCase(Locale.ROOT)))
                                                                        .findFirst()
                                                                        .orElse(null);

                                // When the timestamps are equal, the remote entry is left as is. A
                                // strictly newer local tag overwrites the remote text as well, so
                                // a case change such as "tech" to "Tech" reaches the cloud; for
                                // example, local 200 against remote 150 updates, and 150 against
                                // 150 does not.
                                if (existingRemoteTag == null) {
                                    // Tag not present in cloud
                                    newTags.add(new CloudPodcastTag(localTag));

                                } else if (localTag.getLastUpdateTime() > existingRemoteTag.getLastUpdateTime()) {
                                    // The local tag was modified after the remote one.
                                    existingRemoteTag.setTag(localTag.getTag());
                                    existingRemoteTag.setLastUpdateTime(localTag.getLastUpdateTime());
                                    // A tag that is not deleted stores null rather than false, and
                                    // Gson's default settings leave null fields out of the JSON.
                                    existingRemoteTag.setDeleted(localTag.isDeleted() ? Boolean.TRUE : null);
                                    remoteUpdated = true;
                                }
                            }

                            if (!newTags.isEmpty()) {
                                remoteTags.addAll(newTags);
                                remoteUpdated = true;
                            }

                            if (remoteUpdated) {
                                final String tagsJson = gson.toJson(remoteTags);

                                HashMap<String, Object> fields = new HashMap<String, Object>();
                                fields.put("tags", tagsJson);
                                fields.put("lastUpdated", System.currentTimeMillis());
                                fields.put("originDeviceId",
                                    PodcastHelper.getDeviceId(contextOfOperation(SyncPodcastTagsAsyncOperation.this)));

                                // Firestore's update fails on a missing document, so a podcast
                                // without a tag document yet is written with set.
                                if (tagDocument.exists()) {
                                    FirestoreOps.transactionUpdate(contextForUpdate(SyncPodcastTagsAsyncOperation.this),
                                        transaction, document, "podcast.tags.update", fields);
                                } else {
                                    FirestoreOps.transactionSet(contextForCreate(SyncPodcastTagsAsyncOperation.this),
                                        transaction, "podcast.tags.update", document, fields);
                                }
                            }

                            // Returns keys for every local tag of the podcast, including those
                            // left unchanged because the remote copy was as new or newer, so all
                            // of them are marked as synced.
                            return entry.getValue().stream()
                                .map(tag -> new PodcastTagKey(tag.getTag().toLowerCase(Locale.ROOT), podcastId))
                                .collect(Collectors.toList());
                        }
                    });
                    tasks.add(task);
                }

                try {
                    // whenAll fails if any single transaction fails. The error is logged, and the
                    // loop below still collects the results of the transactions that succeeded.
                    Tasks.await(Tasks.whenAll(tasks));
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "Can't sync podcast tags ", e);
                }

                DebugLogger.debug("PodcastGuru", "sync podcast tags end");

                for (var task : tasks) {
                    if (task.isSuccessful()) {
                        syncedTags.addAll(task.getResult());
                    }
                }

                // Only keys from successful transactions receive syncTime; tags of failed podcasts
                // keep their previous sync state.
                PodcastDbUtil.updatePodcastTagsCloudSyncTime(context, syncedTags, syncTime);
                onSyncFinished(syncedTags, podcastTags);
                return null;

            } catch (Exception e) {
                throw new ApiError(e);
            }
        }
    }

    public static DocumentReference documentOf(PodcastTagsSyncer syncer, String podcastId) {
        return syncer.tagDocument(podcastId);
    }
}
