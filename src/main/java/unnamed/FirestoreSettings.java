/*
 * Keeps the signed-in user's settings in sync with Firestore: one user document plus one document
 * per podcast and per playlist in two subcollections beneath it. startListening attaches three
 * snapshot listeners. They parse each snapshot into UserSettings, PodcastSettings or
 * PlaylistSettings, cache the podcast and playlist entries in maps keyed by document id, and
 * publish the results through LiveData. Getters read only those cached values and fall back to
 * fixed defaults, so before the first snapshot arrives they return defaults. Setters write small
 * partial maps with merge semantics through FirestoreOps.save and, except for the language filter,
 * leave the local caches to be refreshed by the listeners.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class FirestoreSettings implements SettingsStore {

    /**
     * Application context, taken in the constructor so the singleton never keeps an Activity
     * alive; handed to every FirestoreListener and FirestoreOps.save call.
     */
    public final Context context;
    /**
     * Filled lazily by getInstance; the constructor is public, so other instances with their own
     * listeners and caches can still exist.
     */
    public static FirestoreSettings instance;
    /**
     * Null until the user listener publishes its first accepted snapshot; every user-level getter
     * reads getValue() from here and treats null as "use the default".
     */
    public final androidx.lifecycle.MutableLiveData<UserSettings> userSettingsLive = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Receives one PodcastChange per document change, in the order the snapshot lists them; its
     * settings field is null when that document failed to parse.
     */
    public final androidx.lifecycle.MutableLiveData<PodcastChange> podcastSettingsLive = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<PlaylistChange> playlistSettingsLive = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Written by parseUserSettings on every user snapshot and by the three language setters;
     * addLanguageFilter and removeLanguageFilter mutate the very HashSet held here before setting
     * it again.
     */
    public final androidx.lifecycle.MutableLiveData<HashSet<String>> languagesToFilterLive = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Each handle is non-null while its listener is attached; the listen methods replace it and
     * stopListening clears it.
     */
    public ListenerRegistration userListener;
    public ListenerRegistration podcastListener;
    public ListenerRegistration playlistListener;

    // Latest settings per document id, kept in sync by the snapshot listeners
    public final HashMap<String, PodcastSettings> podcastSettingsMap = new HashMap<>();
    /**
     * A value may be null when its document failed to parse; the getters treat a null value the
     * same as a missing key.
     */
    public final HashMap<String, PlaylistSettings> playlistSettingsMap = new HashMap<>();

    /**
     * Synchronized so two threads making the first call get the same instance; after that the
     * context argument is ignored.
     */
    public static synchronized FirestoreSettings getInstance(Context context) {
        if (instance == null) {
            instance = new FirestoreSettings(context);
        }
        return instance;
    }

    public FirestoreSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each listen method removes its previous registration first, so calling this twice leaves one
     * listener per path rather than two.
     */
    public void startListening() {
        listenUserSettings();
        listenPodcastSettings();
        listenPlaylistSettings();
    }

    /**
     * The null checks let this run when nothing is attached or twice in a row; the maps and
     * LiveData keep their last values after listeners are removed.
     */
    public void stopListening() {
        if (userListener != null) {
            userListener.remove();
            userListener = null;
        }
        if (podcastListener != null) {
            podcastListener.remove();
            podcastListener = null;
        }
        if (playlistListener != null) {
            playlistListener.remove();
            playlistListener = null;
        }
    }

    public final DocumentReference userDocument() {
        // A fresh reference is built on every call from the current user, so a user switch affects
        // later writes at once, while attached listeners stay on the old path until the listen
        // methods run again.
        return PodcastDocuments.currentUserDocument().collection("settings").document("user_settings");
    }

    public final DocumentReference podcastDocument(String podcastId) {
        return podcastCollection().document(podcastId);
    }

    public final CollectionReference podcastCollection() {
        // Podcast documents live in a subcollection of the user settings document, one document
        // per podcast id.
        return userDocument().collection("podcast_settings");
    }

    public final DocumentReference playlistDocument(String playlistId) {
        return playlistCollection().document(playlistId);
    }

    public final CollectionReference playlistCollection() {
        return userDocument().collection("playlist_settings");
    }

    public final void listenUserSettings() {
        DocumentReference docRef = userDocument();
        // Without this removal, a second call would leave the earlier registration attached and
        // both would keep updating the same LiveData.
        if (userListener != null) {
            userListener.remove();
        }
        userListener = docRef.addSnapshotListener(new FirestoreListener<DocumentSnapshot>(context, "user_settings.sync") {
            @Override
            public void onSnapshot(DocumentSnapshot docSnap, FirebaseFirestoreException e) {
                // On error the last published value is kept; e is null when only the snapshot is
                // missing, so the log carries no exception then.
                if (e != null || docSnap == null) {
                    DebugLogger.error("PodcastGuru", "User settings Firestore listener failed", e);
                    return;
                }
                // Parsing also pushes the language set into languagesToFilterLive, even when the
                // result is held back below.
                final UserSettings settings = parseUserSettings(docSnap);
                // A snapshot from the local cache is published only when it parsed into a settings
                // object with at least one field set; a server snapshot is always published,
                // including null when parsing failed.
                if ((settings != null && !settings.isEmpty()) || !docSnap.getMetadata().isFromCache()) {
                    userSettingsLive.setValue(settings);
                }
            }
        });
    }

    public final void listenPodcastSettings() {
        CollectionReference collRef = podcastCollection();
        if (podcastListener != null) {
            podcastListener.remove();
        }
        podcastListener = collRef.addSnapshotListener(new FirestoreListener<QuerySnapshot>(context, "podcast_settings.sync") {
            @Override
            public void onSnapshot(QuerySnapshot querySnap, FirebaseFirestoreException e) {
                if (e != null || querySnap == null) {
                    DebugLogger.error("PodcastGuru", "Podcast settings Firestore listener failed", e);
                    return;
                }
                // The first snapshot reports every existing document as ADDED, which fills the
                // map; later snapshots carry only the documents that changed.
                for (DocumentChange change : querySnap.getDocumentChanges()) {
                    String sourceId = change.getDocument().getId();
                    // Parsed for every change type, REMOVED included, and passed along in the
                    // emitted PodcastChange.
                    PodcastSettings settings = parsePodcastSettings(change.getDocument());
                    switch (change.getType()) {
                        case ADDED:
                        case MODIFIED:
                            // A failed parse stores null under the id, so getters for that podcast
                            // return their defaults.
                            podcastSettingsMap.put(sourceId, settings);
                            break;
                        case REMOVED:
                            podcastSettingsMap.remove(sourceId);
                            break;
                    }
                    // Emitted for every change type, including REMOVED, after the map is updated,
                    // so an observer reading the map sees the new state.
                    podcastSettingsLive.setValue(new PodcastChange(change.getType(), sourceId, settings));
                }
            }
        });
    }

    public final void listenPlaylistSettings() {
        CollectionReference collRef = playlistCollection();
        if (playlistListener != null) {
            playlistListener.remove();
        }
        // Same flow as the podcast listener, writing into playlistSettingsMap and
        // playlistSettingsLive.
        playlistListener = collRef.addSnapshotListener(new FirestoreListener<QuerySnapshot>(context, "playlist_settings.sync") {
            @Override
            public void onSnapshot(QuerySnapshot querySnap, FirebaseFirestoreException e) {
                if (e != null || querySnap == null) {
                    DebugLogger.error("PodcastGuru", "Playlist settings Firestore listener failed", e);
                    return;
                }
                for (DocumentChange change : querySnap.getDocumentChanges()) {
                    String sourceId = change.getDocument().getId();
                    PlaylistSettings settings = parsePlaylistSettings(change.getDocument());
                    switch (change.getType()) {
                        case ADDED:
                        case MODIFIED:
                            playlistSettingsMap.put(sourceId, settings);
                            break;
                        case REMOVED:
                            playlistSettingsMap.remove(sourceId);
                            break;
                    }
                    playlistSettingsLive.setValue(new PlaylistChange(change.getType(), sourceId, settings));
                }
            }
        });
    }

    /**
     * Parsing
     */

    public static Float toFloat(Double value) {
        // Firestore hands numbers back as Double or Long; null passes through so an absent field
        // stays null, and 1.25 becomes 1.25f.
        if (value == null) {
            return null;
        }
        return value.floatValue();
    }

    /**
     * intValue keeps only the low 32 bits, so an out-of-range Long wraps: 4294967326L becomes 30.
     */
    public static Integer toInt(Long value) {
        if (value == null) {
            return null;
        }
        return value.intValue();
    }

    /**
     * Each field is read by name and is null when absent; a field holding the wrong type makes its
     * getter throw, which is logged here and turns the whole result into null.
     */
    public final UserSettings parseUserSettings(DocumentSnapshot doc) {
        if (doc == null) {
            return null;
        }
        try {
            UserSettings settings = new UserSettings();
            settings.hasUserProvidedRatingForAndroid = doc.getBoolean("hasUserProvidedRatingForAndroid");
            settings.globalPodcastPlaybackSpeed = toFloat(doc.getDouble("globalPodcastPlaybackSpeed"));
            settings.podcastsRegionCode = doc.getString("podcastsRegionCode");
            settings.hideCompletedLatestEpisodes = doc.getBoolean("hideCompletedLatestEpisodes");
            settings.hideCompletedPopularEpisodes = doc.getBoolean("hideCompletedPopularEpisodes");
            settings.hideCompletedOfflineEpisodes = doc.getBoolean("hideCompletedOfflineEpisodes");
            HashSet<String> languagesToFilter = new HashSet<>();
            // The languages are kept as one comma-joined string (see saveLanguagesFilter) and
            // split back into a set here; an absent field gives an empty set, never null.
            if (doc.getString("languagesToFilter") != null) {
                languagesToFilter.addAll(StringUtils2.splitCsv(doc.getString("languagesToFilter"), ","));
            }
            settings.languagesToFilter = languagesToFilter;
            languagesToFilterLive.setValue(languagesToFilter);
            return settings;
        } catch (final Exception e) {
            DebugLogger.error("PodcastGuru", "parseUserSettings failed", e);
        }
        return null;
    }

    /**
     * The stored key isFineGrainedSpeedControlEnabled maps onto the fineGrainedSpeedControl field;
     * any RuntimeException while reading yields null instead of a partly filled object.
     */
    public final PodcastSettings parsePodcastSettings(DocumentSnapshot doc) {
        if (doc == null) {
            return null;
        }
        try {
            PodcastSettings settings = new PodcastSettings();
            settings.fineGrainedSpeedControl = doc.getBoolean("isFineGrainedSpeedControlEnabled");
            settings.podcastIntroSkipTime = toInt(doc.getLong("podcastIntroSkipTime"));
            settings.podcastOutroSkipTime = toInt(doc.getLong("podcastOutroSkipTime"));
            settings.podcastPlaybackSpeed = toFloat(doc.getDouble("podcastPlaybackSpeed"));
            settings.hideCompletedEpisodes = doc.getBoolean("hideCompletedEpisodes");
            return settings;
        } catch (final RuntimeException e) {
            DebugLogger.error("PodcastGuru", "parseUserSettings failed", e);
        }
        return null;
    }

    public final PlaylistSettings parsePlaylistSettings(DocumentSnapshot doc) {
        if (doc == null) {
            return null;
        }
        try {
            PlaylistSettings settings = new PlaylistSettings();
            settings.hideCompletedEpisodes = doc.getBoolean("hideCompletedEpisodes");
            return settings;
        } catch (final RuntimeException e) {
            DebugLogger.error("PodcastGuru", "parsePlaylistSettings failed", e);
        }
        return null;
    }

    /**
     * Setters
     */

    @Override
    public void setUserProvidedRating(boolean hasRated) {
        // Each single-field setter builds a one-entry map and writes it with merge, so the
        // document's other fields are kept and a missing document is created.
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("hasUserProvidedRatingForAndroid", hasRated);
        FirestoreOps.save(context, userDocument(), "set.user.has_rated", update, SetOptions.merge());
    }

    @Override
    public void setLanguagesToFilter(Collection languagesToFilter) {
        // LiveData gets a copy as a HashSet, while the caller's collection itself is what gets
        // saved.
        languagesToFilterLive.setValue(new HashSet<>(languagesToFilter));
        saveLanguagesFilter(languagesToFilter);
    }

    @Override
    public void addLanguageFilter(String languageFilter) {
        // The set taken from LiveData is changed in place and set again so observers are notified;
        // adding a language already present still republishes and rewrites the document.
        HashSet<String> languagesToFilter = languagesToFilterLive.getValue();
        if (languagesToFilter == null) {
            languagesToFilter = new HashSet<>();
        }
        languagesToFilter.add(languageFilter);
        languagesToFilterLive.setValue(languagesToFilter);
        saveLanguagesFilter(languagesToFilter);
    }

    @Override
    public void removeLanguageFilter(String languageFilter) {
        HashSet<String> languagesToFilter = languagesToFilterLive.getValue();
        // When nothing has loaded yet, an empty set is published and saved, replacing whatever
        // list the remote document held.
        if (languagesToFilter == null) {
            languagesToFilter = new HashSet<>();
        } else {
            languagesToFilter.remove(languageFilter);
        }
        languagesToFilterLive.setValue(languagesToFilter);
        saveLanguagesFilter(languagesToFilter);
    }

    public final void saveLanguagesFilter(Collection<String> languagesToFilter) {
        HashMap<String, Object> update = new HashMap<>(1);
        // Entries must not contain a comma, since parseUserSettings splits the stored string on
        // commas.
        update.put("languagesToFilter", StringUtils2.join(languagesToFilter, ","));
        FirestoreOps.save(context, userDocument(), "add.user.language.filtered", update, SetOptions.merge());
    }

    public void savePlaylistSettings(String playlistId, PlaylistSettings settings) {
        // settings must be non-null; when every field is null nothing is written.
        if (settings.isEmpty()) {
            return;
        }
        HashMap<String, Object> update = new HashMap<>(1);
        if (settings.hideCompletedEpisodes != null) {
            update.put("hideCompletedEpisodes", settings.hideCompletedEpisodes);
        }
        // Only non-null fields go into the map, so fields left unset keep their stored values;
        // this path cannot clear a field.
        FirestoreOps.save(context, playlistDocument(playlistId), "playlist.settings.save", update, SetOptions.merge());
    }

    /**
     * Same pattern as savePlaylistSettings; fineGrainedSpeedControl is written under the key
     * isFineGrainedSpeedControlEnabled so parsePodcastSettings reads it back.
     */
    public void savePodcastSettings(String podcastId, PodcastSettings settings) {
        if (settings.isEmpty()) {
            return;
        }
        HashMap<String, Object> update = new HashMap<>(1);
        if (settings.podcastPlaybackSpeed != null) {
            update.put("podcastPlaybackSpeed", settings.podcastPlaybackSpeed);
        }
        if (settings.fineGrainedSpeedControl != null) {
            update.put("isFineGrainedSpeedControlEnabled", settings.fineGrainedSpeedControl);
        }
        if (settings.podcastIntroSkipTime != null) {
            update.put("podcastIntroSkipTime", settings.podcastIntroSkipTime);
        }
        if (settings.podcastOutroSkipTime != null) {
            update.put("podcastOutroSkipTime", settings.podcastOutroSkipTime);
        }
        if (settings.hideCompletedEpisodes != null) {
            update.put("hideCompletedEpisodes", settings.hideCompletedEpisodes);
        }
        FirestoreOps.save(context, podcastDocument(podcastId), "podcast.settings.save", update, SetOptions.merge());
    }

    public void saveUserSettings(UserSettings settings) {
        if (settings.isEmpty()) {
            return;
        }
        HashMap<String, Object> update = new HashMap<>(1);
        if (settings.globalPodcastPlaybackSpeed != null) {
            update.put("globalPodcastPlaybackSpeed", settings.globalPodcastPlaybackSpeed);
        }
        if (settings.podcastsRegionCode != null) {
            update.put("podcastsRegionCode", settings.podcastsRegionCode);
        }
        if (settings.hasUserProvidedRatingForAndroid != null) {
            update.put("hasUserProvidedRatingForAndroid", settings.hasUserProvidedRatingForAndroid);
        }
        if (settings.languagesToFilter != null) {
            // The set is joined into one comma-separated string, matching the split in
            // parseUserSettings.
            update.put("languagesToFilter", StringUtils2.join(settings.languagesToFilter, ","));
        }
        if (settings.hideCompletedLatestEpisodes != null) {
            update.put("hideCompletedLatestEpisodes", settings.hideCompletedLatestEpisodes);
        }
        if (settings.hideCompletedPopularEpisodes != null) {
            update.put("hideCompletedPopularEpisodes", settings.hideCompletedPopularEpisodes);
        }
        if (settings.hideCompletedOfflineEpisodes != null) {
            update.put("hideCompletedOfflineEpisodes", settings.hideCompletedOfflineEpisodes);
        }
        FirestoreOps.save(context, userDocument(), "user.settings.save", update, SetOptions.merge());
    }

    @Override
    public void setRegionCode(String regionCode) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("podcastsRegionCode", regionCode);
        FirestoreOps.save(context, userDocument(), "set.search.region", update, SetOptions.merge());
    }

    @Override
    public void setGlobalPlaybackSpeed(float playbackSpeed) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("globalPodcastPlaybackSpeed", playbackSpeed);
        FirestoreOps.save(context, userDocument(), "set.playback.global.speed", update, SetOptions.merge());
        userDocument().set(update, SetOptions.merge());
    }

    @Override
    public void setPodcastPlaybackSpeed(String podcastId, float playbackSpeed) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("podcastPlaybackSpeed", playbackSpeed);
        // The fine-grained flag is derived from the speed: 1.5f stores true and 0f stores false.
        update.put("isFineGrainedSpeedControlEnabled", playbackSpeed != 0);
        FirestoreOps.save(context, podcastDocument(podcastId), "set.podcast.playback.speed", update, SetOptions.merge());
    }

    @Override
    public void setIntroSkipTime(String podcastId, int introSkipTimeInS) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("podcastIntroSkipTime", introSkipTimeInS);
        FirestoreOps.save(context, podcastDocument(podcastId), "set.podcast.skip_intro_time", update, SetOptions.merge());
    }

    @Override
    public void setOutroSkipTime(String podcastId, int outroSkipTimeInS) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("podcastOutroSkipTime", outroSkipTimeInS);
        FirestoreOps.save(context, podcastDocument(podcastId), "set.podcast.skip_outro_time", update, SetOptions.merge());
    }

    @Override
    public void setHideCompletedForPodcast(boolean hideCompletedEpisodes, String podcastId) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("hideCompletedEpisodes", hideCompletedEpisodes);
        FirestoreOps.save(context, podcastDocument(podcastId), "set.podcast.hideCompletedEpisodes", update, SetOptions.merge());
    }

    @Override
    public void setHideCompletedForPlaylist(boolean hideCompletedEpisodes, String playlistId) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("hideCompletedEpisodes", hideCompletedEpisodes);
        FirestoreOps.save(context, playlistDocument(playlistId), "set.playlist.hideCompletedEpisodes", update, SetOptions.merge());
    }

    @Override
    public void setHideCompletedPopular(boolean hideCompletedPopularEpisodes) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("hideCompletedPopularEpisodes", hideCompletedPopularEpisodes);
        FirestoreOps.save(context, userDocument(), "set.hideCompletedPopularEpisodes", update, SetOptions.merge());
    }

    @Override
    public void setHideCompletedOffline(boolean hideCompletedOfflineEpisodes) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("hideCompletedOfflineEpisodes", hideCompletedOfflineEpisodes);
        FirestoreOps.save(context, userDocument(), "set.hideCompletedOfflineEpisodes", update, SetOptions.merge());
    }

    @Override
    public void setHideCompletedLatest(boolean hideCompletedLatestEpisodes) {
        HashMap<String, Object> update = new HashMap<>(1);
        update.put("hideCompletedLatestEpisodes", hideCompletedLatestEpisodes);
        FirestoreOps.save(context, userDocument(), "set.hideCompletedLatestEpisodes", update, SetOptions.merge());
    }

    /**
     * Getters
     */

    @Override
    public int getSkipBackStepSeconds() {
        throw new RuntimeException("Not implemented for firestore!");
    }

    @Override
    public boolean hasUserProvidedRating() {
        final UserSettings settings = userSettingsLive.getValue();
        // Both a missing settings object and an unset field give false.
        return settings != null && settings.hasUserProvidedRatingForAndroid != null ? settings.hasUserProvidedRatingForAndroid : false;
    }

    @Override
    public boolean isHideCompletedPopular() {
        final UserSettings settings = userSettingsLive.getValue();
        return settings != null && settings.hideCompletedPopularEpisodes != null ? settings.hideCompletedPopularEpisodes : false;
    }

    @Override
    public boolean isHideCompletedOffline() {
        final UserSettings settings = userSettingsLive.getValue();
        return settings != null && settings.hideCompletedOfflineEpisodes != null ? settings.hideCompletedOfflineEpisodes : false;
    }

    @Override
    public boolean isHideCompletedLatest() {
        final UserSettings settings = userSettingsLive.getValue();
        return settings != null && settings.hideCompletedLatestEpisodes != null ? settings.hideCompletedLatestEpisodes : false;
    }

    @Override
    public float getGlobalPlaybackSpeed() {
        final UserSettings settings = userSettingsLive.getValue();
        // With no stored speed the result is 1.0f.
        return settings != null && settings.globalPodcastPlaybackSpeed != null ? settings.globalPodcastPlaybackSpeed : 1.0f;
    }

    @Override
    public String getRegionCode() {
        final UserSettings settings = userSettingsLive.getValue();
        // Null when nothing has loaded or no region was stored.
        return settings != null ? settings.podcastsRegionCode : null;
    }

    @Override
    public Float getPodcastPlaybackSpeed(String podcastId) {
        // Returns null rather than a default when no per-podcast speed is known.
        final PodcastSettings settings = podcastSettingsMap.get(podcastId);
        return settings != null ? settings.podcastPlaybackSpeed : null;
    }

    @Override
    public int getIntroSkipTime(String podcastId) {
        // 0 when the podcast has no document or no intro skip time.
        final PodcastSettings settings = podcastSettingsMap.get(podcastId);
        if (settings != null && settings.podcastIntroSkipTime != null) {
            return settings.podcastIntroSkipTime;
        } else {
            return 0;
        }
    }

    @Override
    public int getOutroSkipTime(String podcastId) {
        final PodcastSettings settings = podcastSettingsMap.get(podcastId);
        if (settings != null && settings.podcastOutroSkipTime != null) {
            return settings.podcastOutroSkipTime;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isHideCompletedForPodcast(String podcastId) {
        final PodcastSettings settings = podcastSettingsMap.get(podcastId);
        // Missing document, failed parse and unset field all give false.
        return settings != null && settings.hideCompletedEpisodes != null ? settings.hideCompletedEpisodes : false;
    }

    @Override
    public boolean isHideCompletedForPlaylist(String playlistId) {
        final PlaylistSettings settings = playlistSettingsMap.get(playlistId);
        return settings != null && settings.hideCompletedEpisodes != null ? settings.hideCompletedEpisodes : false;
    }

    @Override
    public androidx.lifecycle.MutableLiveData getLanguagesToFilterLiveData() {
        return languagesToFilterLive;
    }

    public androidx.lifecycle.LiveData getUserLiveData() {
        return userSettingsLive;
    }

    public androidx.lifecycle.LiveData getPodcastLiveData() {
        return podcastSettingsLive;
    }

    public androidx.lifecycle.LiveData getPlaylistLiveData() {
        return playlistSettingsLive;
    }

    /**
     * Removes
     */

    @Override
    public void resetPodcastSettings(String podcastId) {
        // Deletes the whole podcast document; an attached podcast listener then reports REMOVED
        // and drops the map entry.
        podcastDocument(podcastId).delete();
    }

    public void deletePlaylistSettings(String playlistId) {
        playlistDocument(playlistId).delete();
    }

    @Override
    public void clear() {
        throw new RuntimeException("Not implemented for firestore!");
    }

    @Override
    public void resetRemotePodcastSettings(String podcastId) {
        // The same deletion as resetPodcastSettings.
        resetPodcastSettings(podcastId);
    }

    @Override
    public void updatePodcastSettings(String podcastId) {
        throw new RuntimeException("Not implemented for firestore!");
    }

    @Override
    public void updateRemotePodcastSettings(String podcastId) {
        throw new RuntimeException("Not implemented for firestore!");
    }

    /**
     * Models
     */

    public static class UserSettings {

        public Boolean hasUserProvidedRatingForAndroid;
        public Float globalPodcastPlaybackSpeed;
        public String podcastsRegionCode;
        public HashSet<String> languagesToFilter;
        public Boolean hideCompletedLatestEpisodes;
        public Boolean hideCompletedPopularEpisodes;
        public Boolean hideCompletedOfflineEpisodes;

        /**
         * True only when every field is null; a languagesToFilter set that is present but empty
         * counts as non-empty.
         */
        public boolean isEmpty() {
            return hasUserProvidedRatingForAndroid == null &&
                    globalPodcastPlaybackSpeed == null &&
                    podcastsRegionCode == null &&
                    languagesToFilter == null &&
                    hideCompletedLatestEpisodes == null &&
                    hideCompletedPopularEpisodes == null &&
                    hideCompletedOfflineEpisodes == null;
        }
    }

    public static class PodcastSettings {

        public Boolean fineGrainedSpeedControl;
        public Float podcastPlaybackSpeed;
        public Integer podcastIntroSkipTime;
        public Integer podcastOutroSkipTime;
        public Boolean hideCompletedEpisodes;

        /**
         * Used by savePodcastSettings to skip writing when no field is set.
         */
        public boolean isEmpty() {
            return fineGrainedSpeedControl == null &&
                    podcastIntroSkipTime == null &&
                    podcastOutroSkipTime == null &&
                    podcastPlaybackSpeed == null &&
                    hideCompletedEpisodes == null;
        }
    }

    public static class PlaylistSettings {

        public Boolean hideCompletedEpisodes;

        public boolean isEmpty() {
            return hideCompletedEpisodes == null;
        }
    }

    public static class PodcastChange {

        /**
         * Immutable record of one document change as the podcast listener saw it; settings is null
         * when that document failed to parse.
         */
        public final DocumentChange.Type type;
        public final String id;
        public final PodcastSettings settings;

        public PodcastChange(DocumentChange.Type type, String id, PodcastSettings settings) {
            this.type = type;
            this.id = id;
            this.settings = settings;
        }

        public DocumentChange.Type getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public PodcastSettings getSettings() {
            return settings;
        }
    }

    public static class PlaylistChange {

        /**
         * Playlist counterpart of PodcastChange, emitted by the playlist listener.
         */
        public final DocumentChange.Type type;
        public final String id;
        public final PlaylistSettings settings;

        public PlaylistChange(DocumentChange.Type type, String id, PlaylistSettings settings) {
            this.type = type;
            this.id = id;
            this.settings = settings;
        }

        public DocumentChange.Type getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public PlaylistSettings getSettings() {
            return settings;
        }
    }
}
