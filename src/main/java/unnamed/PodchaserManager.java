/*
 * Central client for a remote podcast review and rating service, shared as a lazily built
 * singleton. Two credentials coexist: a limited-scope token held in mAccessToken for read queries,
 * fetched on demand through runAuthenticated, and a user access/refresh token pair kept in the
 * subscription index for user actions such as reviews, follows and ratings. Lookups fill expiring
 * caches and the mPodchaserIds map, and the review submit and delete calls read those entries
 * instead of fetching. Construction restores or fetches the user profile and starts a recurring
 * token check on the main looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CatchMayIgnoreException")
public class PodchaserManager {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    public static PodchaserManager gInstance;

    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms, which is eight hours; all four expiring caches use this
     * value.
     */
    private static final long CACHE_TTL_MS = 8 * 60 * 60 * 1000L;

    /**
     * Episode id to ReviewSummary. getEpisodeInfo fills it, and it is cleared for an episode when
     * a review for that episode is submitted or deleted.
     */
    public final ExpiringCache mEpisodeInfoCache = new ExpiringCache(CACHE_TTL_MS);
    /**
     * Podcast key to ParsedRecord. PodcastLookupCallback fills it, and fetchPodcastInfo checks it
     * before any request.
     */
    public final ExpiringCache mPodcastInfoCache = new ExpiringCache(CACHE_TTL_MS);

    /**
     * Episode id to the remote id string. A stored null marks an episode the service has no id
     * for, and resolvePodchaserEpisodeId treats that as a known answer rather than a miss.
     */
    public final ExpiringCache mEpisodeTokenCache = new ExpiringCache(CACHE_TTL_MS);

    /**
     * Feed item id to the list returned by the transcripts query. Only Episode items are queried
     * and stored.
     */
    public final ExpiringCache mEpisodeFeedCache = new ExpiringCache(CACHE_TTL_MS);

    /**
     * Podcast key to the numeric remote id. This plain map has no expiry and is filled through
     * cachePodcastId. Follow, review submit and review delete need an entry here.
     */
    public final HashMap<String, Integer> mPodchaserIds = new HashMap<>();

    public EpisodeSyncHelper mEpisodeSyncHelper;
    public PodcastSyncHelper mPodcastSyncHelper;

    /**
     * Limited-scope token kept only in memory for read queries. It is separate from the stored
     * user access token that user actions send.
     */
    public AccessToken mAccessToken;
    public final Context mContext;
    public ParamsBuilder mProfile;

    /**
     * Holds the application context so the singleton does not keep a shorter-lived context alive.
     */
    public PodchaserManager(Context context) {
        mContext = context.getApplicationContext();

        var profile = loadCachedProfile(context);
        if (profile != null) {
            setUserProfile(profile);
        } else if (hasAccessToken()) {
            var handler = new Handler(Looper.getMainLooper());
            handler.post(new ProfileLoader(this));
        }

        // Each run posts the next check, so this one call keeps the checks going.
        scheduleTokenRefresh();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized PodchaserManager getInstance(Context context) {
        if (gInstance == null) {
            gInstance = new PodchaserManager(context);
        }
        return gInstance;
    }

    /**
     * Null or empty text gives null rather than an exception. Malformed JSON throws JSONException,
     * which loadCachedProfile catches.
     */
    public static ParamsBuilder parseUserProfile(String val) throws JSONException {
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        return userProfileFromJson(new JSONObject(val));
    }

    /**
     * Each JSON field goes to the builder field of the same name, except id, which goes to userId.
     */
    public static ParamsBuilder userProfileFromJson(JSONObject obj) {
        ParamsBuilder profile = new ParamsBuilder();
        profile.setDisplayName(JsonStringReader.getStringOrNull(obj, "displayName"))
                .setUserId(JsonStringReader.getStringOrNull(obj, "id"))
                .setProfileImageUrl(JsonStringReader.getStringOrNull(obj, "profileImageUrl"))
                .setEmail(JsonStringReader.getStringOrNull(obj, "email"))
                .setUsername(JsonStringReader.getStringOrNull(obj, "username"))
                .setInformalName(JsonStringReader.getStringOrNull(obj, "informalName"));
        return profile;
    }

    /**
     * Any failure, bad JSON included, is logged and gives null, so the constructor falls back to a
     * network fetch when a user token exists.
     */
    public final ParamsBuilder loadCachedProfile(Context context) {
        try {
            var profilePrefsVal = Prefs.getString(context, "KEY_USER_PROFILE_CACHE", null);
            return parseUserProfile(profilePrefsVal);
        } catch (Exception e) {
            AppLog.errorWithThrowable("PodcastGuru", "Failure parsing user profile from cache", e);
            return null;
        }
    }

    /**
     * Stored user token under its own key in the subscription index. Reviews, follows, ratings and
     * deletes send this token, not mAccessToken.
     */
    public String getStoredAccessToken() {
        return AppComponents.getInstance().getSubscriptionIndex(mContext).getToken("podchaser");
    }

    public final void storeAccessToken(String val) {
        AppComponents.getInstance().getSubscriptionIndex(mContext).setToken("podchaser", val);
    }

    public final String getStoredRefreshToken() {
        return AppComponents.getInstance().getSubscriptionIndex(mContext).getToken("podchaser_refresh");
    }

    public final void storeRefreshToken(String val) {
        AppComponents.getInstance().getSubscriptionIndex(mContext).setToken("podchaser_refresh", val);
    }

    /**
     * Fetches a limited-scope token into mAccessToken. The callback runs in every outcome: missing
     * client credentials, success or error. Callers must therefore check isAuthenticated again
     * inside it.
     */
    public void refreshLimitedScopeToken(Runnable callback) {
        if (TextUtils.isEmpty(AppConfig.getPodchaserClientId())
                || TextUtils.isEmpty(AppConfig.getPodchaserClientSecret())) {
            AppLog.error("PodcastGuru", "Can't get limited scope token: missing Podchaser clientId/secret");
            callback.run();
            return;
        }

        var task = new LimitedScopeTokenRequest(mContext);
        task.execute(r -> {
            mAccessToken = (AccessToken) r;
            callback.run();
        }, err -> {
            AppLog.errorWithThrowable("PodcastGuru", "Can't get Podchaser limited scope token", (ApiError) err);
            callback.run();
        });
    }

    /**
     * Runs the action at once when the in-memory token is valid. Otherwise the action runs after
     * the refresh attempt, whether or not that attempt succeeded.
     */
    public final void runAuthenticated(Runnable action) {
        if (isAuthenticated()) {
            action.run();
        } else {
            refreshLimitedScopeToken(action);
        }
    }

    public void fetchRecentEpisodes(EpisodeFilter filter, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        // Each read query below follows this shape: wrap in runAuthenticated, check the token
        // again because the action also runs after a failed fetch, then send the request with the
        // limited-scope token.
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            Date end = new Date();
            // The window is the last 30 days. 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, which
            // is past the int range, so the 30L keeps the product in long arithmetic.
            Date start = new Date(end.getTime() - 30L * 24 * 60 * 60 * 1000);

            var task = new EpisodesRequest(mContext, mAccessToken.getToken(), filter, start, end);
            task.execute(successCallback, errorCallback);
        });
    }

    public void loadUserLists(String username, EpisodeFilter filter, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var task = new UserListsQuery(mContext, mAccessToken.getToken(), username, filter);
            task.execute(successCallback, errorCallback);
        });
    }

    public void fetchUserStats(String username, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                if (errorCallback != null) {
                    errorCallback.onError(new ApiError("Not authenticated"));
                }
                return;
            }

            var task = new UserStatsRequest(mContext, mAccessToken.getToken(), username);
            task.execute(successCallback, errorCallback);
        });
    }

    /**
     * A cache hit answers synchronously on the caller's thread. A miss goes through
     * PodcastLookupTask, whose callback fills both the info cache and mPodchaserIds.
     */
    public void fetchPodcastInfo(Podcast podcast, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        ParsedRecord cacheHit = (ParsedRecord) mPodcastInfoCache.get(podcast.getKey());
        if (cacheHit != null) {
            successCallback.onSuccess(cacheHit);
            return;
        }

        runAuthenticated(new PodcastLookupTask(this, errorCallback, podcast, successCallback));
    }

    /**
     * Needs the numeric id already in mPodchaserIds, so fetchPodcastInfo must have run for this
     * podcast key. The cached info is dropped first, so the next fetchPodcastInfo goes to the
     * network.
     */
    public void deletePodcastReview(String podcastId, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        Integer typedId = mPodchaserIds.get(podcastId);

        if (typedId == null) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Podchaser id not found"));
            }
            return;
        }

        mPodcastInfoCache.remove(podcastId);

        var review = new TypedItemId(typedId, TypedItemId.ItemType.PODCAST);
        var task = new DeleteReviewRequest(mContext, getStoredAccessToken(), review);
        task.execute(successCallback, errorCallback);
    }

    public void loadPodcastCredits(Podcast podcast, EpisodeFilter filter, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var task = new PodcastCreditsRequest(mContext, mAccessToken.getToken(), podcast, filter);
            task.execute(successCallback, errorCallback);
        });
    }

    public void loadEpisodeCredits(Episode episode, EpisodeFilter filter, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var task = new EpisodeCreditsRequest(mContext, mAccessToken.getToken(), episode, filter);
            task.execute(successCallback, errorCallback);
        });
    }

    public void loadPodcastReviews(Podcast podcast, EpisodeFilter filter, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var task = new PodcastReviewsRequest(mContext, mAccessToken.getToken(), podcast, filter);
            task.execute(successCallback, errorCallback);
        });
    }

    public void loadList(String listId, EpisodeFilter filter, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var episodeInfoResponse = new ListItemsRequest(mContext, mAccessToken.getToken(), listId, filter);
            episodeInfoResponse.execute(successCallback, errorCallback);
        });
    }

    public void loadCreatorAppearances(String creatorId, EpisodeFilter filter, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var task = new CreatorCreditsRequest(mContext, mAccessToken.getToken(), creatorId, filter);
            task.execute(successCallback, errorCallback);
        });
    }

    public void fetchCreditEpisodes(String creditId, EpisodeFilter filter, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var task = new CreditEpisodesRequest(mContext, mAccessToken.getToken(), creditId, filter);
            task.execute(successCallback, errorCallback);
        });
    }

    public void loadEpisodeReviews(Episode episode, EpisodeFilter filter, Callbacks.SuccessCallback callbacks, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var task = new PodchaserEpisodeReviewsQuery(mContext, mAccessToken.getToken(), episode, filter);
            task.execute(callbacks, errorCallback);
        });
    }

    public void loadEpisodeLists(Episode episode, EpisodeFilter filter, Callbacks.SuccessCallback callbacks, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            // Passes a null podcast with this episode; loadPodcastLists passes the opposite pair.
            var task = new PodchaserListsRequest(mContext, mAccessToken.getToken(), null, episode, filter);
            task.execute(callbacks, errorCallback);
        });
    }

    public void loadPodcastLists(Podcast podcast, EpisodeFilter filter, Callbacks.SuccessCallback callbacks, Callbacks.ErrorCallback errorCallback) {
        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }

            var task = new PodchaserListsRequest(mContext, mAccessToken.getToken(), podcast, null, filter);
            task.execute(callbacks, errorCallback);
        });
    }

    /**
     * Answers from mPodchaserIds when the id is known. Otherwise it fetches podcast info, whose
     * callback fills the map, and reads the map again. The answer can still be null when a cached
     * record or the lookup gave no usable id.
     */
    public final void getPodchaserIdForPodcast(Podcast p, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        Integer info = mPodchaserIds.get(p.getKey());
        if (info != null) {
            successCallback.onSuccess(info);
            return;
        }

        fetchPodcastInfo(p, r -> {
            Integer i = mPodchaserIds.get(p.getKey());
            successCallback.onSuccess(i);
        }, errorCallback);
    }

    /**
     * A cache hit answers at once. On load, the ReviewSummary is cached and its remote id is also
     * stored in mEpisodeTokenCache, which review submit and delete read.
     */
    public void getEpisodeInfo(Episode episode, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        ReviewSummary episodeInfo = (ReviewSummary) mEpisodeInfoCache.get(episode.getEpisodeId());
        if (episodeInfo != null) {
            successCallback.onSuccess(episodeInfo);
            return;
        }

        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                if (errorCallback != null) {
                    errorCallback.onError(new ApiError("Not authenticated"));
                }
                return;
            }

            var task = new EpisodeInfoRequest(mContext, mAccessToken.getToken(), episode);
            Callbacks.SuccessCallback onLoaded = r -> {
                ReviewSummary info = (ReviewSummary) r;
                mEpisodeInfoCache.put(episode.getEpisodeId(), info);

                if (info != null) {
                    mEpisodeTokenCache.put(episode.getEpisodeId(), info.getPodchaserId());
                }

                successCallback.onSuccess(info);
            };

            task.execute(onLoaded, errorCallback);
        });
    }

    public PodchaserManager.AccessToken getAccessToken() {
        return mAccessToken;
    }

    /**
     * Resolves the numeric id first, possibly over the network. It then sends the follow or
     * unfollow with the stored user token. A null id ends with an error and no request.
     */
    public void followPodcast(Podcast podcast, boolean follow, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        getPodchaserIdForPodcast(podcast, r -> {
            var podchaserId = (Integer) r;

            if (podchaserId == null) {
                if (errorCallback != null) {
                    var msg = "podcast follow failed: Podchaser has no info about this podcast";
                    errorCallback.onError(new ApiError(msg));
                }
                return;
            }

            var task = new FollowPodcastRequest(mContext, getStoredAccessToken(), podchaserId, follow);
            task.execute(successCallback, errorCallback);
        }, errorCallback);
    }

    /**
     * Resolves the remote episode id, then requires a stored user token before marking the episode
     * listened or unlistened. An id known to be missing is reported with EmptyResultException as
     * the cause.
     */
    public void setEpisodeCompleted(Episode ep, boolean complete, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        resolvePodchaserEpisodeId(ep, (Callbacks.SuccessCallback) o -> {
            var episodeId = (String) o;
            if (episodeId == null) {
                if (errorCallback != null) {
                    var msg = "saveEpisodeCompletedState failed: Podchaser has no info about this episode";
                    errorCallback.onError(new ApiError(msg, new EmptyResultException()));
                }
            } else {
                if (hasAccessToken()) {
                    var task = new MarkEpisodeListenedRequest(mContext, getStoredAccessToken(),
                            episodeId, complete);
                    task.execute(successCallback, errorCallback);
                } else if (errorCallback != null) {
                    errorCallback.onError(new ApiError("saveEpisodeCompletedState failed: user is not authenticated"));
                }
            }
        }, errorCallback);
    }

    /**
     * Reads the numeric id from mEpisodeTokenCache, which getEpisodeInfo,
     * resolvePodchaserEpisodeId and cacheEpisodeToken fill. A missing or expired entry ends with
     * an error before any request.
     */
    public void deleteEpisodeReview(String episodeId, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        Integer typedId = getPodchaserEpisodeId(episodeId);

        if (typedId == null) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Podchaser id not found"));
            }
            return;
        }

        mEpisodeInfoCache.remove(episodeId);

        var review = new TypedItemId(typedId, TypedItemId.ItemType.EPISODE);
        var task = new DeleteReviewRequest(mContext, getStoredAccessToken(), review);
        task.execute(successCallback, errorCallback);
    }

    /**
     * Returns null for an absent or empty entry and for text that is not a decimal int. For
     * example, "123" gives 123, while "abc" is logged and gives null.
     */
    public final Integer getPodchaserEpisodeId(String episodeId) {
        String podchaserId = (String) mEpisodeTokenCache.get(episodeId);
        if (TextUtils.isEmpty(podchaserId)) {
            AppLog.warn("PodcastGuru", "Can't find Podchaser podcast id");
            return null;
        }

        try {
            return Integer.parseInt(podchaserId);
        } catch (NumberFormatException e) {
            AppLog.error("PodcastGuru", "Bad Podchaser id format for episodeId="
                    + episodeId + ": " + podchaserId);
            return null;
        }
    }

    /**
     * Drops the cached episode info before sending, so the next getEpisodeInfo fetches again. On
     * success the caller is told first, then ListenTimeTracker counts the review; an error skips
     * that count.
     */
    public void submitEpisodeReview(Episode episode, String review, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        String episodeId = episode.getEpisodeId();
        Integer typedEpisodeId = getPodchaserEpisodeId(episodeId);
        if (typedEpisodeId == null) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Podchaser id not found"));
            }
            return;
        }

        mEpisodeInfoCache.remove(episodeId);

        var reviewId = new TypedItemId(typedEpisodeId, TypedItemId.ItemType.EPISODE);
        var task = new AddReviewMutation(mContext, getStoredAccessToken(), review, reviewId);
        task.execute(r -> {
            String reviewIdString = (String) r;
            if (successCallback != null) {
                successCallback.onSuccess(reviewIdString);
            }
            ListenTimeTracker.getInstance(mContext).addEpisodeReview(episode);
        }, errorCallback);
    }

    /**
     * Same flow as submitEpisodeReview, but keyed by podcast key with the id from mPodchaserIds.
     */
    public void submitPodcastReview(Podcast podcast, String review, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        String podcastId = podcast.getKey();
        Integer typedPodcastId = mPodchaserIds.get(podcastId);
        if (typedPodcastId == null) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Podchaser id not found"));
            }
            return;
        }

        mPodcastInfoCache.remove(podcastId);

        var reviewId = new TypedItemId(typedPodcastId, TypedItemId.ItemType.PODCAST);
        var task = new AddReviewMutation(mContext, getStoredAccessToken(), review, reviewId);
        task.execute(r -> {
            String reviewIdString = (String) r;
            if (successCallback != null) {
                successCallback.onSuccess(reviewIdString);
            }
            ListenTimeTracker.getInstance(mContext).addPodcastReview(podcast);
        }, errorCallback);
    }

    /**
     * Does nothing when no helper is available, that is, when the group-latest setting is off or
     * no user token is stored.
     */
    @SuppressWarnings("unused")
    public void syncEpisode(String episodeId) {
        EpisodeSyncHelper helper = getEpisodeSyncHelper();
        if (helper != null) {
            helper.syncEpisode(episodeId);
        }
    }

    @SuppressWarnings("unused")
    public void syncEpisodes(List<String> episodeIds) {
        EpisodeSyncHelper helper = getEpisodeSyncHelper();
        if (helper != null) {
            helper.syncEpisodes(episodeIds);
        }
    }

    @SuppressWarnings("unused")
    public void syncPodcast(Podcast podcast) {
        syncPodcasts(Collections.singletonList(podcast));
    }

    @SuppressWarnings("unused")
    public void syncPodcasts(List<Podcast> podcasts) {
        PodcastSyncHelper helper = getPodcastSyncHelper();
        if (helper != null) {
            helper.syncPodcasts(podcasts);
        }
    }

    /**
     * The helper exists only while the group-latest setting is on and a user token is stored. When
     * either condition stops holding, the existing helper is released and dropped, so a later call
     * builds a fresh one.
     */
    @SuppressWarnings("unused")
    public PodcastSyncHelper getPodcastSyncHelper() {
        if (AppComponents.getInstance().getSettings(mContext).isGroupLatestByPodcast() && hasAccessToken()) {
            if (mPodcastSyncHelper == null) {
                mPodcastSyncHelper = new PodcastSyncHelper(mContext);
            }
            return mPodcastSyncHelper;
        } else if (mPodcastSyncHelper != null) {
            mPodcastSyncHelper.release();
            mPodcastSyncHelper = null;
            return null;
        }
        return null;
    }

    /**
     * Same lifecycle as getPodcastSyncHelper, applied to the episode helper.
     */
    public EpisodeSyncHelper getEpisodeSyncHelper() {
        if (AppComponents.getInstance().getSettings(mContext).isGroupLatestByPodcast() && hasAccessToken()) {
            if (mEpisodeSyncHelper == null) {
                mEpisodeSyncHelper = new EpisodeSyncHelper(mContext);
            }
            return mEpisodeSyncHelper;
        } else if (mEpisodeSyncHelper != null) {
            mEpisodeSyncHelper.release();
            mEpisodeSyncHelper = null;
            return null;
        }
        return null;
    }

    @SuppressWarnings("SameParameterValue")
    public static class AccessToken {
        public final String token;
        public final long expirySeconds;

        public AccessToken(String token, long expirySeconds) {
            this.token = token;
            this.expirySeconds = expirySeconds;
        }

        public String getToken() {
            return token;
        }

        /**
         * The clock is in milliseconds, so expirySeconds is scaled by 1000. For example, an expiry
         * of 1,000 s counts as past once the clock exceeds 1,000,000 ms.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > (expirySeconds * 1000);
        }
    }

    /**
     * Decodes the stored user token as a JWT and reads its exp claim in epoch seconds. It returns
     * true when fewer than ten days (864,000 s) remain, including when exp has already passed. A
     * missing token, an unparsable payload or a missing exp all give false, so no refresh is
     * attempted.
     */
    public final boolean isAccessTokenExpiringSoon() {
        String jwt = getStoredAccessToken();

        if (TextUtils.isEmpty(jwt)) {
            return false;
        }

        var payloadJson = JwtUtils.decodePayload(jwt);

        if (payloadJson == null) {
            AppLog.error("PodcastGuru", "Can't parse Podchaser access token as jwt");
            return false;
        }

        long jwtExpirySeconds;
        long tenDaysSecs = 10 * 24 * 60 * 60;
        try {
            jwtExpirySeconds = payloadJson.getLong("exp");
            long nowSeconds = System.currentTimeMillis() / 1000;
            return jwtExpirySeconds - nowSeconds < tenDaysSecs;
        } catch (JSONException e) {
            AppLog.errorWithThrowable("PodcastGuru", "Podchaser access token lacks exp field", e);
            return false;
        }
    }

    // Retries hourly while offline, otherwise checks the token once a day.
    public final void scheduleTokenRefresh() {
        Handler handler = new Handler(Looper.getMainLooper());

        if (!AndroidUtils.isNetworkConnected(mContext)) {
            handler.postDelayed(this::scheduleTokenRefresh, 60 * 60 * 1000);
            return;
        }

        // A refresh is tried only when the device is online and the token is near expiry. The
        // daily recheck is posted whatever the outcome.
        if (isAccessTokenExpiringSoon()) {
            refreshAccessToken();
        }

        handler.postDelayed(this::scheduleTokenRefresh, 24 * 60 * 60 * 1000);
    }

    /**
     * Trades the stored refresh token for a new pair and stores both. With no refresh token, or
     * when the service rejects it as invalid, credentials and the cached profile are cleared.
     * Other failures are only logged, so the next daily check tries again.
     */
    public final void refreshAccessToken() {
        final String refreshToken = getStoredRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            clearCredentials();
            return;
        }

        var loginTask = new PodchaserTokenOp(mContext, null, refreshToken);
        loginTask.execute(r -> {
            AppLog.debug("PodcastGuru", "Refresh ok, storing Podchaser access/refresh tokens");
            TokenResponse t = (TokenResponse) r;
            storeAccessToken(t.getAccessToken());
            storeRefreshToken(t.getRefreshToken());

        }, err -> {
            AppLog.errorWithThrowable("PodcastGuru", "Refresh failed for Podchaser tokens", (Exception) err);
            if (err instanceof PodchaserTokenOp.InvalidRefreshTokenException) {
                clearCredentials();
            }
        });
    }

    /**
     * Requires more than three characters, so null, empty and very short stored values all count
     * as having no token.
     */
    public boolean hasAccessToken() {
        String accessToken = getStoredAccessToken();
        return accessToken != null && !TextUtils.isEmpty(accessToken) && accessToken.length() > 3;
    }

    /**
     * Looks only at the in-memory limited-scope token. A signed-in user whose limited token has
     * not been fetched still reads as unauthenticated here.
     */
    public boolean isAuthenticated() {
        return mAccessToken != null && !mAccessToken.isExpired();
    }

    public ParamsBuilder getUserProfile() {
        return mProfile;
    }

    public void setUserProfile(ParamsBuilder profile) {
        this.mProfile = profile;
    }

    public static class EmptyResultException extends RuntimeException {
    }

    /**
     * A cached id or a cached null answers at once without a request. Only an absent key triggers
     * the query, and its result, null included, is stored so the next call skips the request.
     */
    public void resolvePodchaserEpisodeId(Episode episode, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        String podchaserId = (String) mEpisodeTokenCache.get(episode.getEpisodeId());
        // A cached null means Podchaser is already known to have no id for this episode.
        if (podchaserId == null && !mEpisodeTokenCache.containsKey(episode.getEpisodeId())) {
            runAuthenticated(() -> {
                if (!isAuthenticated()) {
                    if (errorCallback != null) {
                        errorCallback.onError(new ApiError("Not authenticated (no limited scope token)"));
                    }
                    return;
                }

                var task = new PodchaserEpisodeIdQuery(mContext, mAccessToken.getToken(), episode);
                task.execute(r -> {
                    String fetchedId = (String) r;
                    mEpisodeTokenCache.put(episode.getEpisodeId(), fetchedId);
                    successCallback.onSuccess(fetchedId);
                }, errorCallback);
            });
            return;
        }

        successCallback.onSuccess(podchaserId);
    }

    /**
     * Trades an authorization code for access and refresh tokens and stores both; the success
     * callback receives null. It does not fetch the profile or change mAccessToken.
     */
    public void signIn(String code, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        var loginTask = new PodchaserTokenOp(mContext, code, null);
        loginTask.execute(r -> {
            AppLog.debug("PodcastGuru", "Storing Podchaser access/refresh tokens");
            TokenResponse t = (TokenResponse) r;
            storeAccessToken(t.getAccessToken());
            storeRefreshToken(t.getRefreshToken());

            if (successCallback != null) {
                successCallback.onSuccess(null);
            }
        }, errorCallback);
    }

    /**
     * Local sign-out: both stored tokens are set to null, and the in-memory profile and both
     * profile prefs are removed. mAccessToken and the data caches are left as they are.
     */
    public void clearCredentials() {
        storeAccessToken(null);
        storeRefreshToken(null);

        this.mProfile = null;

        Prefs.remove(mContext, "KEY_USER_PROFILE_CACHE");
        Prefs.remove(mContext, "KEY_USER_PROFILE_CACHE_AGE");
    }

    /**
     * Stale when nothing is cached or the stored time is more than a day (86,400,000 ms) old. The
     * stored value is the millisecond timestamp written by cacheUserProfile.
     */
    public boolean isUserProfileCacheStale() {
        if (!Prefs.contains(mContext, "KEY_USER_PROFILE_CACHE")) {
            return true;
        }

        long ageSeconds = Prefs.getLong(mContext, "KEY_USER_PROFILE_CACHE_AGE");
        return System.currentTimeMillis() > ageSeconds + 24 * 60 * 60 * 1000;
    }

    /**
     * Stores the raw JSON text, which parseUserProfile can read later, together with the write
     * time in milliseconds that isUserProfileCacheStale compares against.
     */
    public void cacheUserProfile(String userProfile) {
        Prefs.putString(mContext, "KEY_USER_PROFILE_CACHE", userProfile);
        Prefs.putLong(mContext, "KEY_USER_PROFILE_CACHE_AGE", System.currentTimeMillis());
    }

    public void cacheEpisodeToken(String episodeId, String token) {
        mEpisodeTokenCache.put(episodeId, token);
    }

    /**
     * A non-numeric id is logged and skipped, so any earlier entry for the key stays in place.
     */
    public void cachePodcastId(String podcastId, String podchaserId) {
        try {
            mPodchaserIds.put(podcastId, Integer.parseInt(podchaserId));
        } catch (NumberFormatException e) {
            AppLog.error("PodcastGuru", "Bad Podchaser id format for podcastId="
                    + podcastId + ": " + podchaserId);
        }
    }

    /**
     * This call and the four below send the stored user token directly, without runAuthenticated,
     * and return the started task to the caller.
     */
    public Callbacks loadEpisodeUserRating(Episode episode, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        var task = new EpisodeReviewQuery(mContext, getStoredAccessToken(), episode);
        task.execute(successCallback, errorCallback);
        return task;
    }

    public Callbacks ratePodcast(long podchaserId, int rating, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        var task = new RatePodcastTask(mContext, getStoredAccessToken(), podchaserId, rating);
        task.execute(successCallback, errorCallback);
        return task;
    }

    public Callbacks rateEpisode(long podchaserId, int rating, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        var task = new RateEpisodeTask(mContext, getStoredAccessToken(), podchaserId, rating);
        task.execute(successCallback, errorCallback);
        return task;
    }

    public Callbacks loadPodcastUserRating(Podcast podcast, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        var task = new PodcastUserRatingQuery(mContext, getStoredAccessToken(), podcast);
        task.execute(successCallback, errorCallback);
        return task;
    }

    public Callbacks fetchUserProfile(Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        var task = new PodchaserProfileFetcher(mContext, getStoredAccessToken());
        task.execute(successCallback, errorCallback);
        return task;
    }

    /**
     * The cache is checked before the type, so only Episode items reach the query. Any other
     * FeedItem gets an empty list with no request, and that list is not cached.
     */
    public void getEpisodeFeedItems(FeedItem feedItem, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        var cacheHit = (List) mEpisodeFeedCache.get(feedItem.getId());
        if (cacheHit != null) {
            successCallback.onSuccess(cacheHit);
            return;
        }

        if (!(feedItem instanceof Episode)) {
            successCallback.onSuccess(Collections.EMPTY_LIST);
            return;
        }

        runAuthenticated(() -> {
            if (!isAuthenticated()) {
                if (errorCallback != null) {
                    errorCallback.onError(new ApiError("Not authenticated"));
                }
                return;
            }

            var task = new PodchaserTranscriptsQuery(mContext, mAccessToken.getToken(), (Episode) feedItem);
            Callbacks.SuccessCallback onLoaded = (r) -> {
                var epcc = (List) r;
                mEpisodeFeedCache.put(feedItem.getId(), epcc);
                successCallback.onSuccess(epcc);
            };

            task.execute(onLoaded, errorCallback);
        });
    }
}
