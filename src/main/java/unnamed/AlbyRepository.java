/*
 * Connects the app to a wallet service over OAuth. It keeps the refresh token in preferences,
 * refreshes access tokens, and uses them to send keysend and bolt11 payments, read the balance and
 * user profile, and fetch currency conversion rates. Every network call goes through
 * withValidTokens, which hands the action a usable access token or null and refreshes first when
 * needed. While a refresh runs, requests wait in pendingActions and are drained when it ends.
 * Keysend payments first build shared boost metadata, which may wait on an asynchronous share
 * link, and then add per-recipient fields.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserTokens;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class AlbyRepository implements ValueWallet {
    /**
     * OAuth endpoints, redirect and client credentials for the test network; DEFAULT_CONFIG
     * decides which set the auth code exchange and the token refresh use.
     */
    public static final AlbyCredentials REGTEST_CONFIG = new AlbyCredentials("https://app.regtest.getalby.com/oauth",
            "https://api.regtest.getalby.com/oauth/token", "http://localhost:8080", null, "test_client", "test_secret");

    public static final AlbyCredentials LIVE_CONFIG = new AlbyCredentials("https://getalby.com/oauth",
            "https://api.getalby.com/oauth/token", "exampleapp://app.example/alby-signed-in", null, "YOUR_ALBY_CLIENT_ID", "");

    /**
     * Both exchangeAuthCode and refreshTokens read this, so pointing it at REGTEST_CONFIG moves
     * both to the test endpoints.
     */
    public static final AlbyCredentials DEFAULT_CONFIG = LIVE_CONFIG;

    public final Context context;
    public static AlbyRepository sInstance;
    /**
     * Null means signed out; isSignedIn and every payment and fetch method check it. Only its
     * refresh token is persisted, under the "alby_token" preference.
     */
    public UserTokens tokens;
    /**
     * True from the start of refreshTokens until its completion runnable; while set,
     * withValidTokens queues requests instead of starting a second refresh.
     */
    public boolean refreshing;
    /**
     * Actions queued by withValidTokens during a refresh; they run in the order added and are
     * cleared once the refresh finishes, whether it succeeded or not.
     */
    public final List<Runnable> pendingActions = new ArrayList<>();
    /**
     * A fetched balance must be strictly above this to clear balanceLow: 10001 sats clears it,
     * 10000 does not.
     */
    private static final long BALANCE_LOW_THRESHOLD_SATS = 10000;
    /**
     * Set by a payment failure whose cause is a ValuePaymentManager.ValueException; cleared only
     * by BalanceCallback.
     */
    public boolean balanceLow;
    /**
     * Conversion rates keyed by lowercased currency code; only successful fetches are stored.
     */
    public final ExpiringCache priceCache = new ExpiringCache(3600000);
    /**
     * In-memory profile, filled only by a network fetch in fetchUserProfile and cleared by
     * signOut.
     */
    public UserProfile userProfile;

    /**
     * Lazily creates one shared instance; the context from the first call is the one kept, and
     * later contexts are ignored.
     */
    public static synchronized AlbyRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlbyRepository(context);
        }
        return sInstance;
    }

    public AlbyRepository(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        // A stored token is the refresh token written after sign-in or refresh, so tokens is
        // rebuilt from it and refreshed at once to get a current access token; until that
        // finishes, withValidTokens queues callers.
        String token = Prefs.getString(this.context, "alby_token", null);
        if (!TextUtils.isEmpty(token)) {
            tokens = new UserTokens(null, token, 0);
            refreshTokens(null, null);
        }
    }

    public boolean isSignedIn() {
        return tokens != null;
    }

    /**
     * Trades the OAuth authorization code and its PKCE verifier for tokens; on success they are
     * stored and callback gets null, and on failure errorCallback is called directly.
     */
    public void exchangeAuthCode(String code, String verifier, Callbacks.SuccessCallback<Void> callback, Callbacks.ErrorCallback errorCallback) {
        new AlbyAuthCodeExchanger(context, code, verifier, DEFAULT_CONFIG)
                .execute(tokens -> onAuthExchangeSuccess(tokens, callback), errorCallback);
    }

    private void onAuthExchangeSuccess(UserTokens tokens, Callbacks.SuccessCallback<Void> callback) {
        DebugLogger.debug("PodcastGuru", "Storing Alby access/refresh tokens");
        this.tokens = tokens;
        // Only the refresh token is written; the constructor relies on it to restore the session
        // after a restart.
        Prefs.putString(context, "alby_token", this.tokens.getRefreshToken());
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Callers learn only that the refresh is over, not whether it worked, so they must re-check
     * tokens. With no tokens the callback runs at once, and refreshing and the queue are left
     * untouched.
     */
    public final void refreshTokens(Cancelable cancelToken, Runnable callback) {
        if (tokens == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // Shared by both outcomes. The caller's callback runs first unless cancelToken is
        // cancelled, then refreshing is cleared and queued actions run. Because the callback runs
        // while refreshing is still true, anything it routes through withValidTokens is queued and
        // then run by this same drain.
        Runnable onRuDone = () -> {
            if (callback != null && Cancelable.isNotCancelled(cancelToken)) {
                callback.run();
            }
            refreshing = false;
            pendingActions.forEach(Runnable::run);
            pendingActions.clear();
        };
        refreshing = true;
        new AlbyTokenRefresher(context, tokens.getRefreshToken(), DEFAULT_CONFIG).execute(tokens -> {
                    DebugLogger.debug("PodcastGuru", "Storing Refreshed Alby access/refresh tokens");
                    // The new refresh token replaces the old one in preferences, so the next start
                    // uses the latest one.
                    this.tokens = tokens;
                    Prefs.putString(context, "alby_token", this.tokens.getRefreshToken());
                    onRuDone.run();
                },
                (error) -> {
                    DebugLogger.error("PodcastGuru", "Alby tokens refresh failed", (ApiError) error);
                    // An invalid grant means the refresh token is no longer accepted, so the
                    // session is dropped and waiting actions get null. Any other failure keeps the
                    // tokens, so a later call tries again.
                    if (((ApiError) error).getCause() instanceof InvalidGrantException) {
                        signOut();
                    }
                    onRuDone.run();
                });
    }

    /**
     * Cases are checked in order: refresh in progress (queue), no tokens (null now), valid token
     * (token now), otherwise refresh and then answer. Only the queued and refresh paths look at
     * cancelToken; a cancelled queued action is dropped without calling action.
     */
    public final void withValidTokens(Cancelable cancelToken, Consumer<String> action) {
        if (refreshing) {
            pendingActions.add(() -> {
                if (Cancelable.isCancelledSafe(cancelToken)) {
                    return;
                }
                if (tokens != null && tokens.isAccessTokenValid()) {
                    action.accept(tokens.getAccessToken());
                } else {
                    action.accept(null);
                }
            });
            return;
        }
        if (tokens == null) {
            action.accept(null);
            return;
        }
        if (tokens.isAccessTokenValid()) {
            action.accept(tokens.getAccessToken());
            return;
        }
        refreshTokens(cancelToken, () -> {
            if (tokens != null && tokens.isAccessTokenValid()) {
                action.accept(tokens.getAccessToken());
            } else {
                action.accept(null);
            }
        });
    }

    @Override
    public boolean isPaymentSupported() {
        return true;
    }

    @Override
    public void sendKeysendPayments(List<PodcastValue.RecipientAmount> amounts, TimedIdEntry payload, PaymentMetadata metadata, Callbacks.SuccessCallback<Void> success, Callbacks.ErrorCallback errorCallback) {
        if (!isSignedIn()) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Not authenticated"));
            }
            return;
        }

        if (amounts == null || amounts.isEmpty()) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Can't send payment: no recipients"));
            }
            return;
        }

        buildBoostMetadata(context, payload.getPayload(), tlvMap -> {
            // Zero or negative amounts are dropped here; if none remain, an empty keysend list
            // still goes to the task.
            List<PodcastValue.RecipientAmount> recipientsWithAmount = amounts.stream()
                    .filter(r -> r.getAmount() > 0)
                    .collect(Collectors.toList());

            List<Map<String, Object>> keysends = new ArrayList<>(recipientsWithAmount.size());
            for (PodcastValue.RecipientAmount recipientAmount: recipientsWithAmount) {
                // A resolved recipient is preferred; the declared one is the fallback.
                PodcastValueRecipient recipient = recipientAmount.getResolvedRecipient();
                if (recipient == null) {
                    recipient = recipientAmount.getRecipient();
                }

                int recipientSats = recipientAmount.getAmount();

                Map<String, Object> keysendMap = new HashMap<>();
                keysendMap.put("amount", recipientSats);
                keysendMap.put("destination", recipient.getAddress());

                Map<String, Object> tlv = new HashMap<>();
                // The recipient's own custom key/value pair goes into the same custom records as
                // the metadata entry.
                if (recipient.getCustomKey() != null && recipient.getCustomValue() != null) {
                    tlv.put(recipient.getCustomKey(), recipient.getCustomValue());
                }

                // Copied per recipient so the amount, name and uuid written below never reach the
                // shared map or the next recipient.
                Map<String, Object> tlvMapper = new HashMap<>(tlvMap);
                // Sats become millisats in int arithmetic: 21 sats gives 21000, and the result is
                // exact only up to 2,147,483 sats.
                tlvMapper.put("value_msat", recipientSats * 1000);
                tlvMapper.put("name", recipient.getName());
                // Each record gets a fresh UUID, so every recipient's record is distinct even
                // within one boost.
                tlvMapper.put("uuid", UUID.randomUUID().toString());
                if (metadata != null) {
                    tlvMapper.put("metadata_url", metadata.getUrl());
                }
                String tlvStr = new Gson().toJson(tlvMapper);
                DebugLogger.debug("PodcastGuru", "Preparing payment data " +tlvStr);
                // The whole metadata map travels as one JSON string under this fixed record key.
                tlv.put("7629169", tlvStr);

                keysendMap.put("custom_records", tlv);
                keysends.add(keysendMap);
            }

            // Sign-in was checked at entry, but the token can still be null here if a refresh
            // failed in the meantime.
            withValidTokens(null, token -> {
                if (token == null) {
                    if (errorCallback != null) {
                        errorCallback.onError(new ApiError("Not authenticated"));
                    }
                    return;
                }

                AlbyKeysendTask paymentTask = new AlbyKeysendTask(context, token, recipientsWithAmount, keysends, payload, metadata);
                paymentTask.execute(
                        (unused) -> {
                            DebugLogger.debug("PodcastGuru", "Sending Alby keysend payment succeeded");
                            if (success != null) {
                                success.onSuccess(null);
                            }
                        },
                        error -> {
                            // A ValuePaymentManager.ValueException cause marks the balance low;
                            // the error is still passed on to errorCallback.
                            if (((ApiError) error).getCause() instanceof ValuePaymentManager.ValueException) {
                                balanceLow = true;
                            }
                            DebugLogger.error("PodcastGuru", "Sending Alby payment failed", (ApiError) error);
                            if (errorCallback != null) {
                                errorCallback.onError(error);
                            }
                        });
            });
        });
    }

    @Override
    public void sendBolt11Payment(PodcastValue.RecipientAmount amount, TimedIdEntry payload, PaymentMetadata metadata, Callbacks.SuccessCallback<Void> success, Callbacks.ErrorCallback errorCallback) {
        if (!isSignedIn()) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Not authenticated"));
            }
            return;
        }

        PodcastValueRecipient recipient = null;
        if (amount != null) {
            recipient = amount.getResolvedRecipient();
            if (recipient == null) {
                recipient = amount.getRecipient();
            }
        }

        if (recipient == null) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Can't send payment: no recipient"));
            }
            return;
        }

        if (!"bolt11".equals(recipient.getType())) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Can't send payment: recipient is not a bolt11 invoice"));
            }
            return;
        }

        withValidTokens(null, token -> {
            if (token == null) {
                if (errorCallback != null) {
                    errorCallback.onError(new ApiError("Not authenticated"));
                }
                return;
            }

            AlbySendBolt11PaymentTask paymentTask = new AlbySendBolt11PaymentTask(context, token, amount, payload, metadata);
            paymentTask.execute(
                    (unused) -> {
                        DebugLogger.debug("PodcastGuru", "Sending Alby bolt11 payment succeeded");
                        if (success != null) {
                            success.onSuccess(null);
                        }
                    },
                    error -> {
                        if (((ApiError) error).getCause() instanceof ValuePaymentManager.ValueException) {
                            balanceLow = true;
                        }
                        DebugLogger.error("PodcastGuru", "Sending Alby bolt11 payment failed", (ApiError) error);
                        if (errorCallback != null) {
                            errorCallback.onError(error);
                        }
                    });
        });

    }

    @Override
    public void signOut() {
        tokens = null;
        userProfile = null;
        Prefs.remove(context, "alby_token");
        storeUserProfile(null);
    }

    @Override
    public boolean isBalanceLow() {
        return balanceLow;
    }

    /**
     * On paths that build a share link (an Episode item with a podcast, or no item but a podcast),
     * consumer gets the map from the link callback; otherwise it gets the map directly at the end.
     * value_msat_total, action, app name, version and sender fields are always set, while the
     * other entries appear only when their source value is present.
     */
    public static void buildBoostMetadata(Context context, PlaybackBoostInfo boostInfo, Consumer<Map<String, Object>> consumer) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("value_msat_total", boostInfo.getTimestamp());

        Podcast podcast = boostInfo.getPodcast();
        if (podcast != null) {
            metadata.put("podcast", podcast.getOwner());
            metadata.put("url", podcast.getFeedUrl());

            String guid = podcast.getChaptersUrl();
            // guid falls back to the podcast's normalized feed URL when getChaptersUrl returns
            // null.
            if (guid == null) {
                guid = podcast.getNormalizedFeedUrl();
            }

            metadata.put("guid", guid);
        }

        if (!TextUtils.isEmpty(boostInfo.getMessage())) {
            metadata.put("message", boostInfo.getMessage());
        }

        String action = boostInfo.isBoostEnabled() ? "stream" : "boost";
        metadata.put("action", action);
        metadata.put("app_name", AndroidUtils.getAppLabel(context));
        metadata.put("app_version", AndroidUtils.getAppVersionName(context));

        String userName = AppComponents.getInstance().getAppSettings(context).getV4VSenderName();
        // An empty or missing sender name is replaced, so sender_name is never blank.
        if (TextUtils.isEmpty(userName)) {
            userName = "Anonymous Podcast Guru user";
        }

        metadata.put("sender_name", userName);
        metadata.put("sender_id", AppComponents.getInstance().getAppSettings(context).getV4VSenderId());

        if (boostInfo.getBoostValue() != null) {
            // Locale.ROOT keeps '.' as the decimal separator on any device locale. "0.##" keeps at
            // most two decimals and drops trailing zeros: 1.5 gives "1.5", 2.0 gives "2", and
            // 1.256 gives "1.26".
            metadata.put("speed", new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(boostInfo.getBoostValue()));
        }
        if (boostInfo.getValueAddress() != null) {
            metadata.put("remote_feed_guid", boostInfo.getValueAddress());
        }
        if (boostInfo.getValueType() != null) {
            metadata.put("remote_item_guid", boostInfo.getValueType());
        }

        // Milliseconds become whole seconds, so 90500 gives 90. When the value is absent, ts is
        // omitted and 0 goes to the episode link builder.
        long postTime = 0;
        Long postTimeMs = boostInfo.getRemoteId();
        if (postTimeMs != null) {
            postTime = postTimeMs / 1000;
            metadata.put("ts", postTime);
        }

        if (boostInfo.getItem() != null) {
            FeedItem item = boostInfo.getItem();
            // Without a podcast, the item's collection name fills the podcast field.
            if (podcast == null) {
                metadata.put("podcast", item.getCollectionName());
            }
            metadata.put("episode", item.getTitle());
            metadata.put("episode_guid", item.getTranscript());

            // Only this pair builds an episode link. An item that is not an Episode, or one with
            // no podcast, falls through to the direct consumer call at the end.
            if (item instanceof Episode && podcast != null) {
                long finalPostTime = postTime;
                ShareHelper.buildEpisodeBoostLink(context, podcast, (Episode) item, finalPostTime, link -> {
                    // A null link, or one longer than 512 characters, is left out, but the
                    // metadata is still delivered.
                    if (link != null && link.length() <= 512) {
                        metadata.put("boost_link", link);
                    }
                    consumer.accept(metadata);
                });
                // Returning here keeps consumer from also being called by the final line.
                return;
            }
        } else {
            if (podcast != null) {
                ShareHelper.buildPodcastBoostLink(context, podcast, link -> {
                    if (link != null && link.length() <= 512) {
                        metadata.put("boost_link", link);
                    }
                    consumer.accept(metadata);
                });
                return;
            }
        }
        consumer.accept(metadata);
    }

    /**
     * Lowercasing lets "USD" and "usd" share one cache entry. A miss fetches the rate and caches
     * it on success; a failure reports the ApiError without caching, so the next call retries.
     */
    public void fetchConversionRate(String currency, Consumer<DbResult<Double>> callback) {
        currency = currency.toLowerCase(Locale.ROOT);
        Double rate = (Double) priceCache.get(currency);
        if (rate != null) {
            callback.accept(DbResult.success(rate));
            return;
        }

        String finalCurrency = currency;
        new ConversionRateFetcher(context, currency).execute((rate2) -> {
            priceCache.put(finalCurrency, rate2);
            callback.accept(DbResult.success(rate2));
        }, (e) -> {
            DebugLogger.error("PodcastGuru", "Can't get Alby conversion rate for " + finalCurrency, (ApiError) e);
            callback.accept(DbResult.failure((ApiError) e));
        });
    }

    @Override
    public void fetchUserProfile(Consumer<UserProfile> callback) {
        if (!isSignedIn()) {
            if (callback != null) {
                callback.accept(null);
            }
            return;
        }

        if (userProfile != null) {
            if (callback != null) {
                callback.accept(userProfile);
            }
            return;
        }
        String profileJson = Prefs.getString(context, PREF_USER_PROFILE, null);
        long profileTimestamp = Prefs.getLong(context, PREF_USER_PROFILE_FETCH_TIME);
        // A fresh stored profile is returned without being put in userProfile, so later calls
        // parse it again. Malformed JSON is logged and falls through to a network fetch.
        if (profileJson != null && System.currentTimeMillis() - profileTimestamp < USER_PROFILE_REFRESH_INTERVAL_MS) {
            try {
                UserProfile profile = new Gson().fromJson(profileJson, UserProfile.class);
                if (callback != null) {
                    callback.accept(profile);
                }
                return;
            } catch (JsonSyntaxException jse) {
                DebugLogger.error("PodcastGuru", "Bad stored Alby user profile json format: " + profileJson);
            }
        }
        withValidTokens(null, token -> {
            if (token == null) {
                if (callback != null) {
                    callback.accept(null);
                }
                return;
            }
            new UserProfileFetcher(context, token).execute(
                    profile -> {
                        userProfile = profile;
                        // Storing also stamps the fetch time, which starts the 24-hour window
                        // checked above.
                        storeUserProfile(userProfile);
                        if (callback != null) {
                            callback.accept(userProfile);
                        }
                    },
                    (e) -> {
                        DebugLogger.error("PodcastGuru", "Can't get Alby user profile", (ApiError) e);
                        if (callback != null) {
                            callback.accept(null);
                        }
                    });
            });
    }

    public static final String PREF_USER_PROFILE = "AlbyRepository.UserProfile";
    public static final String PREF_USER_PROFILE_FETCH_TIME = "AlbyRepository.UserProfileFetchTime";
    public static final int USER_PROFILE_REFRESH_INTERVAL_MS = 24 * 60 * 60 * 1000; // 24 hours
    /**
     * Null removes both the profile and its timestamp, so no stale copy can be reused; otherwise
     * the JSON and the current time are saved together.
     */
    public final void storeUserProfile(UserProfile profile) {
        if (profile == null) {
            Prefs.remove(context, PREF_USER_PROFILE);
            Prefs.remove(context, PREF_USER_PROFILE_FETCH_TIME);
            return;
        }
        String sp = new Gson().toJson(profile);
        Prefs.putString(context, PREF_USER_PROFILE, sp);
        Prefs.putLong(context, PREF_USER_PROFILE_FETCH_TIME, System.currentTimeMillis());
    }

    @Override
    public void fetchBalance(Cancelable cancelToken, Consumer<SatsBalance> consumer) {
        if (!isSignedIn()) {
            consumer.accept(null);
            return;
        }
        withValidTokens(cancelToken, token -> {
            if (token == null) {
                consumer.accept(null);
                return;
            }

            new BalanceFetcher(context, token).execute(
                    new BalanceCallback(this, cancelToken, consumer),
                    (e) -> {
                        DebugLogger.error("PodcastGuru", "Can't get Alby user balance", (ApiError) e);
                        if (Cancelable.isNotCancelled(cancelToken)) {
                            consumer.accept(null);
                        }
                    });
        });

    }

    /**
     * Success handler for fetchBalance, holding the repository whose balanceLow it may clear, the
     * cancel token, and the consumer.
     */
    public static class BalanceCallback implements Callbacks.SuccessCallback<SatsBalance> {
        public final Cancelable cancelToken;
        public final Consumer<SatsBalance> consumer;
        public final AlbyRepository repository;

        public BalanceCallback(AlbyRepository repository, Cancelable cancelToken, Consumer<SatsBalance> consumer) {
            this.repository = repository;
            this.cancelToken = cancelToken;
            this.consumer = consumer;
        }

        @Override
        public void onSuccess(SatsBalance balance) {
            handleBalance(balance);
        }

        /**
         * balanceLow is cleared even when the request was cancelled. It is never set here, so a
         * balance at or below the threshold leaves the flag as it was.
         */
        public void handleBalance(SatsBalance balance) {
            if (balance.getSatsBalance() > BALANCE_LOW_THRESHOLD_SATS) {
                repository.balanceLow = false;
            }
            if (Cancelable.isNotCancelled(cancelToken)) {
                consumer.accept(balance);
            }
        }
    }
}
