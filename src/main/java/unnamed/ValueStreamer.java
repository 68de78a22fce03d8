/*
 * Pays podcast value recipients in sats for each minute of listening, driven by the audio player's
 * state. A player listener and a one-minute ticker call storeCountPeriod, which turns the elapsed
 * playing time at streamRate into a pending amount saved for a Destination: a whole episode, a
 * value time split, or a live value. When shouldSendAmount allows it, sendSats loads the pending
 * amount on the single-thread executor, sendPayment picks the recipients, sendSplits divides and
 * sends the amount, and storePendingAmountDecrease subtracts what was sent. pendingDestinations
 * allows one send per destination key at a time, and counter makes late asynchronous loads give
 * up. storeCountPeriod must run before the destination, rate or start time change, so that elapsed
 * time is charged to the old state.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.repository.model.LivePodcastValue;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Used as one shared instance through getInstance. All its Handlers post to the main looper, so
 * the listener callbacks, the minute ticker and the time split checks run on the same thread.
 */
public class ValueStreamer {

    private static final String TAG = "V4V";

    /**
     * Database reads and writes for pending amounts are passed to this one thread, so they run one
     * at a time, in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Runs the delayed retries of sendSats and the hourly sendUnsentFunds loop.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Context context;
    public Podcast podcast;
    public FeedItem feedItem;
    /**
     * Set in startStreaming from the stored per-podcast rate, else the value's suggested sats,
     * else 5. setStreamRate only accepts 1 to 1000.
     */
    public long streamRate; // sats / min
    /**
     * The split that covers the current playback position, or null. getCurrentDestination reads it
     * to build the destination key.
     */
    public ValueTimeSplit currentTimeSplit;
    /**
     * Runs the one-minute counting runnable posted in startStreaming. stopStreaming clears it.
     */
    public final Handler countHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one scheduled split boundary check, because scheduleValueTimeSplitCheck clears
     * it before posting.
     */
    public final Handler timeSplitHandler = new Handler(Looper.getMainLooper());
    public final List<StreamListener> listeners = new ArrayList<>();

    /**
     * Incremented by startStreaming, stopStreaming and startStreamingIfNeeded. The callbacks in
     * startStreamingIfNeeded compare the value they captured with this one and drop their result
     * if it has moved on.
     */
    public long counter; // to invalidate outdated requests
    public boolean streaming;
    /**
     * The elapsedRealtime at which the current counted period began. It is 0 while playback is
     * paused or stopped.
     */
    public long streamStartTime; // 0 - no value
    /**
     * Holds the destination keys that have a send in flight. sendSats adds a key, and every
     * failure path and storePendingAmountDecrease remove it.
     */
    public final Set<String> pendingDestinations = new HashSet<>(); // to avoid conflicting simultaneous sendings
    /**
     * The media id the player listener saw last. A different id from the player means the user
     * switched items.
     */
    public String mediaId;
    public final Handler liveHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest live value state for the streamed item, set by setRemoteValue and cleared by
     * stopStreaming.
     */
    public LivePodcastValueManager.LiveValueState remoteValue;
    public String encodedValue; // base64 encoded json of the remote live podcast value

    public static ValueStreamer instance;

    /**
     * Created on the first call with the application context. Later calls return the same instance
     * and ignore their argument.
     */
    public static ValueStreamer getInstance(Context context) {
        if (instance == null) {
            instance = new ValueStreamer(context.getApplicationContext());
        }
        return instance;
    }

    public ValueStreamer(Context context) {
        // Keeps only the application context, so the long-lived instance does not hold an Activity
        // or Service passed in by a caller.
        this.context = context.getApplicationContext();
    }

    public void addListener(StreamListener listener) {
        // Skipping duplicates means notifyListeners calls each listener once per change.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Creates the boost info for the given send request.
     */
    public final PlaybackBoostInfo createSendParams(SendRequest sendRequest, ValueTimeSplit valueTimeSplit, LivePodcastValue livePodcastValue) {
        V4VPendingStreamPayment amount = sendRequest.amount;
        // The playback position from the pending record is used as the boost's time offset. It is
        // null when no pending record was loaded.
        Long timeOffset = amount != null ? amount.getPlaybackPosition() : null;
        // Passes the sats to send multiplied by 1000, so 12 sats go in as 12000.
        return PlaybackBoostInfo.create(context, sendRequest.podcast, sendRequest.feedItem, timeOffset,
                valueTimeSplit, livePodcastValue, null, true, sendRequest.getSats() * 1000L);
    }

    public final AudioRepository getPlayer() {
        return AudioRepository.getInstance(context);
    }

    /**
     * Priority order: an active live value first, then the current time split, then the whole
     * episode. Callers must have feedItem set.
     */
    public final Destination getCurrentDestination() {
        String episodeId = feedItem.getId();
        if (getLivePodcastValue() != null) {
            return Destination.ofLivePodcastValue(episodeId, getLivePodcastValue(), encodedValue);
        }
        if (currentTimeSplit == null) {
            return Destination.ofEpisode(episodeId);
        }
        return Destination.ofTimeSplit(episodeId, currentTimeSplit);
    }

    @Nullable
    public final LivePodcastValue getLivePodcastValue() {
        return remoteValue == null ? null : remoteValue.getLiveValue();
    }

    @Nullable
    public final Long getPendingAmountLimit(Destination destination) {
        AudioRepository player = AudioRepository.getInstance(context);
        String mediaId = player.getMediaId();
        // An offset is only given when the destination's episode is both the one playing and the
        // streamed feedItem. Otherwise the pending record is updated without one.
        if (feedItem == null || mediaId == null || !feedItem.getId().equals(mediaId) || !mediaId.equals(destination.getEpisodeId())) {
            return null;
        }
        // For a downloaded or feed Episode, the offset is the player position. For a live item
        // with a remote value, it is the position reported by that value.
        if (feedItem instanceof Episode) {
            return player.getPosition();
        }
        if (getLivePodcastValue() != null) {
            return remoteValue.getPositionMs();
        }
        return null;
    }

    public int getStreamRate() {
        // Reports 0 while not streaming, even though streamRate keeps the last rate for a later
        // restart.
        return streaming ? (int) streamRate : 0;
    }

    /**
     * Start watching for player changes.
     */
    public void startAudioListening() {
        // Flushes amounts left over from earlier sessions and starts the hourly retry loop before
        // any new amounts are counted.
        sendUnsentFunds();
        AudioRepository player = AudioRepository.getInstance(context);
        player.addListener(new AudioRepository.PlaybackListenerAdapter() {

            // Outcomes: no media stops streaming. New media while idle tries to start. New media
            // that differs from the streamed item restarts. Otherwise the elapsed period is stored
            // and the new state is applied.
            private void handleStateChange() {
                DebugLogger.debug(TAG, "onAudioStateChanged episodeId: " + player.getMediaId());
                String mediaId = player.getMediaId();
                if (mediaId == null) {
                    stopStreaming();
                    return;
                }
                if (!mediaId.equals(ValueStreamer.this.mediaId)) {
                    DebugLogger.debug(TAG, "mediaId changed " + ValueStreamer.this.mediaId + " -> " + mediaId);
                    ValueStreamer.this.mediaId = mediaId;
                    if (!streaming) {
                        startStreamingIfNeeded(mediaId);
                        return;
                    }
                    // New media id, but it is the item already being streamed: fall through and
                    // just apply the new playback state.
                    if (!mediaId.equals(feedItem.getId())) {
                        stopStreaming();
                        startStreamingIfNeeded(mediaId);
                        return;
                    }
                }
                if (streaming) {
                    // It's important to store the previous time period before using the new playback state.
                    storeCountPeriod();
                    // Applies the new state only after storeCountPeriod, so a pause ends the
                    // period at the time it was charged.
                    onPlaybackState(player.getPlaybackState());
                }
            }

            @Override
            public void onPlaybackUpdated() {
                handleStateChange();
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                handleStateChange();
            }
        });
        // Handles media that is already loaded when listening begins, since the listener only
        // reacts to later changes.
        String mediaId = player.getMediaId();
        if (mediaId != null) {
            startStreamingIfNeeded(mediaId);
        }
    }

    public final boolean shouldSendAmount(long amount, Destination destination) {
        // Thresholds in sats: below 10 is never sent, 1000 or more is always sent. With streamRate
        // 5, an amount of 60 waits because it is under 100, and 120 is sent because it is at least
        // 50 and at least 100.
        if (amount < 10) return false;
        if (amount >= 1000) return true; // accumulated a lot, send it immediately
        if (amount >= streamRate * 10 && amount >= 100) return true;
        // Variable listed here for readability
        boolean playbackWasPausedBeforeTheCheck = !streaming; // 'true' means 'not counting time'
        // Under those thresholds, an amount is sent only when nothing is being counted, or when
        // the destination is no longer the one playing. For example, 30 sats are sent for a split
        // the position has already left.
        if (playbackWasPausedBeforeTheCheck) return true;
        return !isPlayingDestination(destination);
    }

    public final boolean isPlayingDestination(Destination destination) {
        if (!Objects.equals(destination.getEpisodeId(), getPlayer().getMediaId())) {
            return false;
        }
        if (destination.getLivePodcastValue() != null) {
            // A live destination is still playing only when a live value is active and its key
            // ends with the current encodedValue, so the key holds the same value.
            return getLivePodcastValue() != null && destination.getDestinationKey().endsWith(":" + encodedValue);
        }
        if (!destination.isTimeSplit()) {
            return true;
        }
        long currentTime = getPlayer().getPosition();
        // Both bounds are inclusive milliseconds. For the split "ep:12500:42500", positions 12500
        // through 42500 count as playing.
        return currentTime >= destination.getStartTime() && currentTime <= destination.getEndTime();
    }

    public final boolean isPlaying(PlaybackStateCompat state) {
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public final void notifyListeners() {
        for (StreamListener listener : listeners) {
            listener.onStreamStateChanged();
        }
    }

    /**
     * Callback method for Live podcast value.
     */
    public final void setRemoteValue(LivePodcastValueManager.LiveValueState liveValue) {
        // Cancel any pending timeout check for the previous value.
        liveHandler.removeCallbacksAndMessages(null);

        // The elapsed time is charged to the old destination, which is captured on the next line
        // before remoteValue is replaced.
        storeCountPeriod();
        Destination destination = getCurrentDestination();
        this.remoteValue = liveValue;
        DebugLogger.debug(TAG, "Parsed remoteValue: " + liveValue);
        if (getLivePodcastValue() != null) {
            // The value's Gson JSON is encoded as UTF-8 Base64 without line breaks. The Base64
            // alphabet has no ':', so a live destination key still splits into exactly three parts
            // in Destination(String).
            this.encodedValue = Base64.encodeToString(new Gson().toJson(getLivePodcastValue()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            if (remoteValue.getDurationMs() > 0) {
                // Checks the value 500 ms after its stated duration. It is cleared only if it is
                // still set and reports itself expired, so a newer value that arrived in the
                // meantime is kept.
                liveHandler.postDelayed(() -> {
                    if (getLivePodcastValue() != null && remoteValue.isExpired()) {
                        DebugLogger.warn(TAG, "Reset current live podcast value due to timeout");
                        setRemoteValue(null);

                    }
                }, remoteValue.getDurationMs() + 500);
            }
        } else {
            this.encodedValue = null;
        }
        // When the destination changed, the amount accumulated for the old one is sent, because
        // shouldSendAmount now sees it as not playing.
        if (!destination.equals(getCurrentDestination())) {
            DebugLogger.debug(TAG, "Live podcast value change detected");
            sendSats(destination);
        }
    }

    public final void onPlaybackState(PlaybackStateCompat state) {
        DebugLogger.debug(TAG, "state: " + (state == null ? -999 : state.getState()));
        boolean playing = isPlaying(state);
        if (playing) {
            // The start time is set only when it is 0, so repeated playing states while playing do
            // not restart the counted period.
            if (streamStartTime == 0) {
                DebugLogger.debug(TAG, "Resume/start count for streaming sats");
                streamStartTime = SystemClock.elapsedRealtime();
            }
            // Picks the split at the position playback resumed from, because the position may have
            // jumped while paused.
            updateCurrentValueTimeSplit();
        } else {
            // Time since the last storeCountPeriod is dropped here, which is why callers store the
            // period before passing a new state.
            streamStartTime = 0;
            DebugLogger.debug(TAG, "Pause count for streaming sats");
        }
    }

    public void removeListener(StreamListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds new sats amount for the given destination
     *
     * @param amount sats
     */
    public final void savePendingAmount(long amount, Destination destination) {
        DebugLogger.debug(TAG, "saveNewPendingAmount amount=" + amount + " destination=" + destination);
        // Computed on the calling thread, before the database update is queued, so the offset
        // matches the moment the amount was counted.
        Long timeSplitOffset = getPendingAmountLimit(destination);
        AsyncLoader.execute("update_pendig_v4v_amount", context, executor,
                () -> PodcastDbUtil.updatePendingV4VStreamPayment(context, amount, destination.getDestinationKey(), timeSplitOffset))
                .then(result -> {
                    if (shouldSendAmount(result, destination)) {
                        sendSats(destination);
                    }
                }, error -> {
                    DebugLogger.error(TAG, "saveNewPendingAmount failed for " + destination, error);
                });
    }

    /**
     * Finds the beginning or end of one of the ValueTimeSplit periods in the upcoming playback
     * and lets us count the next playback period accurately.
     */
    public final void scheduleValueTimeSplitCheck() {
        // Clears any earlier check first, so a seek or speed change never leaves a stale boundary
        // scheduled.
        timeSplitHandler.removeCallbacksAndMessages(null);
        // Only Episode items have time splits to watch. Live items change destination through
        // setRemoteValue instead.
        if (!(feedItem instanceof Episode)) {
            DebugLogger.debug(TAG, "scheduleValueTimeSplitCheck: not an Episode instance, exiting");
            return;
        }
        AudioRepository player = getPlayer();
        if (!isPlaying(player.getPlaybackState())) {
            DebugLogger.debug(TAG, "scheduleValueTimeSplitCheck: not playing, exiting");
            return;
        }
        long duration = player.getDuration();
        long position = player.getPosition();
        double speed = player.getPlaybackSpeed();
        // Skips unusable player values. A speed of 0 or less would make the delay division below
        // meaningless.
        if (duration <= 1 || position < 0 || position >= duration || speed <= 0) {
            DebugLogger.debug(TAG, "scheduleValueTimeSplitCheck: bad position/duration/speed");
            return;
        }
        List<ValueTimeSplit> timeSplits = SplitHelper.getTimeSplits(feedItem);
        // duration stands for "no boundary ahead". Any split start or end after the position and
        // before it takes its place.
        long nextCheckTime = duration;
        // Example: at position 30000 with a split covering 20000 to 50000 and another starting at
        // 60000, the nearest boundary is the end at 50000.
        for (ValueTimeSplit timeSplit : timeSplits) {
            if (timeSplit.getStartTimeMillis() > position && timeSplit.getStartTimeMillis() < nextCheckTime) {
                nextCheckTime = timeSplit.getStartTimeMillis();
            } else {
                long endTime = timeSplit.getStartTimeMillis() + timeSplit.getDurationMillis();
                if (endTime > position && endTime < nextCheckTime) {
                    nextCheckTime = endTime;
                }
            }
        }
        DebugLogger.debug(TAG, "scheduleValueTimeSplitCheck nextCheckTime: " + nextCheckTime + " / duration=" + duration);
        if (nextCheckTime != duration) {
            // Necessary to calculate delay with playback speed taken into account
            long delay = (long) ((nextCheckTime - position) / speed);
            DebugLogger.debug(TAG, "scheduleValueTimeSplitCheck: ok, delay=" + delay);
            timeSplitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    storeCountPeriod(); // we need to explicitly store previous time period before creating a new one.

                    // Re-picks the split at the new position, sends for the split just left, and
                    // schedules the next boundary.
                    updateCurrentValueTimeSplit();
                }
            }, delay);
        }
    }

    public final void sendPayment(SendRequest request, Destination destination) {
        // getSats is 0 when no pending record was found, and shouldSendAmount then rejects it.
        long sats = request.getSats();
        Podcast podcast = request.podcast;
        FeedItem feedItem = request.feedItem;
        String destinationKey = destination.getDestinationKey();

        if (feedItem == null || podcast == null) {
            DebugLogger.debug(TAG, "sendPayment: missing podcast or feedItem");
            // Each early exit removes the key. Otherwise later sendSats calls for this destination
            // would keep postponing themselves.
            pendingDestinations.remove(destinationKey);
            return;
        }
        if (!shouldSendAmount(sats, destination)) {
            DebugLogger.debug(TAG, "sendPayment: amount is too small");
            pendingDestinations.remove(destinationKey);
            return;
        }

        // A live destination carries its own value in the key, so its recipients are used whatever
        // the feed item's value is.
        if (destination.getLivePodcastValue() != null) {
            LivePodcastValue livePodcastValue = destination.getLivePodcastValue();
            PlaybackBoostInfo boost = createSendParams(request, null, livePodcastValue);
            sendSplits(request, destinationKey, livePodcastValue.getPodcastValue().getRecipients(), boost, null);
            return;
        }

        PodcastValue podcastValue = feedItem.getPodcastValue();
        // Same fallback order as startStreaming: the item's own value first, then the podcast's
        // first value.
        if (podcastValue == null) {
            podcastValue = podcast.getFirstValue();
        }
        if (podcastValue == null) {
            DebugLogger.debug(TAG, "sendPayment: missing podcastValue");
            pendingDestinations.remove(destinationKey);
            return;
        }
        List recipients = podcastValue.getRecipients();

        if (destination.isTimeSplit()) {
            List<ValueTimeSplit> valueTimeSplits = podcastValue.getValueTimeSplits();
            if (valueTimeSplits == null || valueTimeSplits.isEmpty()) {
                DebugLogger.error(TAG, "No timeSplits for episode " + destination);
                pendingDestinations.remove(destinationKey);
                return;
            }
            ValueTimeSplit timeSplit = null;
            for (ValueTimeSplit valueTimeSplit : valueTimeSplits) {
                // Look up the split by its start time.
                if (valueTimeSplit.getStartTimeMillis() == destination.getStartTime()) {
                    timeSplit = valueTimeSplit;
                    break;
                }
            }
            if (timeSplit == null) {
                DebugLogger.error(TAG, "timeSplit not found for " + destination);
                pendingDestinations.remove(destinationKey);
                return;
            }
            final ValueTimeSplit finalTimeSplit = timeSplit;
            final PlaybackBoostInfo boost = createSendParams(request, finalTimeSplit, null);
            // Resolves the split's recipients asynchronously and stores them on the split before
            // sending. The episode recipients and the split are then passed together to
            // sendSplits.
            SplitHelper.resolveRecipients(context, timeSplit, list -> {
                finalTimeSplit.setRecipients(list);
                sendSplits(request, destinationKey, recipients, boost, finalTimeSplit);
            }, () -> {
                DebugLogger.error(TAG, "Cannot resolve timeSplit for " + destinationKey);
                pendingDestinations.remove(destinationKey);
            });
            return;
        }
        // Plain episode destination: the recipients of the item's or podcast's value, with no
        // split and no live value.
        sendSplits(request, destinationKey, recipients, createSendParams(request, null, null), null);
    }

    public final void sendSplits(SendRequest request, String destinationKey,
                                 List recipients, PlaybackBoostInfo boostInfo,
                                 @Nullable ValueTimeSplit timeSplit) {
        long sats = request.getSats();
        ValuePaymentManager manager = ValuePaymentManager.getInstance(context);
        boolean available = manager.isLoggedIn();
        // Copies the recipients before adding the app's own recipient, so the list owned by the
        // value is not changed.
        List allRecipients = new ArrayList<>(recipients);
        allRecipients.add(AppConfig.createValueRecipient(context.getString(R.string.app_name_with_space), available));

        // Divides the sats, as an int, across all recipients, with the time split when one is
        // given. An empty result means nothing can be sent, and the key is freed.
        List splits = PodcastValue.distributeAmountWithSplit((int) sats, allRecipients, timeSplit);
        if (splits.isEmpty()) {
            DebugLogger.warn(TAG, "Can't calculate splits for sats streaming destinationId=" + destinationKey);
            pendingDestinations.remove(destinationKey);
            return;
        }
        V4VPendingStreamPayment amount = request.amount;
        // The pending record's last update time pairs with the boost info as the payment's
        // identifier. It is 0 when there is no record.
        long id = amount != null ? amount.getLastUpdateTime() : 0;
        DebugLogger.debug(TAG, "Streaming sats: sending " + sats);
        // Read before sending, so the error path knows whether the manager was ready at the time
        // of the attempt.
        boolean isReady = manager.isReady();
        manager.sendSplitPayments(splits, new TimedIdEntry(boostInfo, id), result -> {
            DebugLogger.debug(TAG, "Streaming sats: sending " + sats + " OK");
            // Only a confirmed send subtracts the amount. The subtraction also frees the key.
            storePendingAmountDecrease(sats, destinationKey);
        }, error -> {
            DebugLogger.error(TAG, "Stream payment failed", (Throwable) error);
            pendingDestinations.remove(destinationKey);
            // A timeout may still have gone through, so the amount is subtracted anyway and a
            // later retry does not pay it twice.
            if (((Throwable) error).getCause() instanceof SocketTimeoutException) {
                DebugLogger.debug(TAG, "Stream payment request timeout, but it may still be executed, consider it a success");
                storePendingAmountDecrease(sats, destinationKey);
            } else {
                // The insufficient funds message is shown only when the manager was not ready and
                // the error's cause is a ValueException.
                if (!isReady && ((Throwable) error).getCause() instanceof ValuePaymentManager.ValueException) {
                    Toast.makeText(PgApplication.getInstance(), R.string.insufficient_funds, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends payment for the given Episode or ValueTimeSplit.
     * This method could postpone the payment attempt if there is already a running payment for
     * the specified Episode or ValueTimeSplit.
     *
     * @param destination destination we want to send money
     */
    public final void sendSats(Destination destination) {
        DebugLogger.debug(TAG, "sendSats " + destination);

        String destinationKey = destination.getDestinationKey();
        // Delay payment because there is already a running payment for this episode
        if (pendingDestinations.contains(destinationKey)) {
            long INITIAL_DELAY_MS = 5000;
            // random delay to avoid repeated collisions
            long delay = INITIAL_DELAY_MS + ThreadLocalRandom.current().nextInt(0, 5000);
            mainHandler.postDelayed(() -> sendSats(destination), delay);
            return;
        }
        // Marked before the asynchronous load starts, so a second sendSats arriving meanwhile is
        // postponed.
        pendingDestinations.add(destinationKey);
        AsyncLoader.execute("v4v_load_pending_amount_to_send", context, executor, new Callable<SendRequest>() {

            @Override
            public SendRequest call() {
                String episodeId = destination.getEpisodeId();
                Podcast podcast = null;
                FeedItem feedItem = null;
                // our own state can be incorrect,
                // so, first try to load the data consistent with the received destination
                if (ValueStreamer.this.feedItem != null && episodeId.equals(ValueStreamer.this.feedItem.getId())) {
                    podcast = ValueStreamer.this.podcast;
                    feedItem = ValueStreamer.this.feedItem;
                }
                if (podcast == null) {
                    podcast = PodcastDbUtil.findPodcastByEpisodeId(context, episodeId);
                }
                if (feedItem == null) {
                    feedItem = PodcastDbUtil.loadFeedItem(context, episodeId);
                }

                // Read on the single executor, so the amount includes every savePendingAmount
                // update queued before this load.
                V4VPendingStreamPayment amount = PodcastDbUtil.getPendingV4VStreamPayment(context, destinationKey);
                return new SendRequest(amount, podcast, feedItem);
            }
        }).then(new Callbacks.SuccessCallback<SendRequest>() {
            @Override
            public void onSuccess(SendRequest sendRequest) {
                // The key stays marked through sendPayment until it succeeds or one of its failure
                // paths removes it.
                sendPayment(sendRequest, destination);
            }
        }, new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(ApiError error) {
                DebugLogger.error(TAG, "Can't load V4V pending amount data", error);
                // A failed load frees the key, so the next trigger can try again.
                pendingDestinations.remove(destinationKey);
            }
        });
    }

    public final void sendUnsentFunds() {
        DebugLogger.debug(TAG, "sendUnsentFunds");
        AsyncLoader.execute("v4v_streamer_load_unsent", context, executor, () -> {
            // 86400000 ms is 24 hours. Older pending records are deleted before the remaining keys
            // are loaded.
            long OLD_PAYMENTS_MS = 86400000L;
            PodcastDbUtil.removeOutdatedPendingV4VPayments(context, OLD_PAYMENTS_MS);
            return PodcastDbUtil.loadEpisodeIdsWithPendingV4VPayments(context, 10);
        }).then(destinationIds -> {
            for (String destinationId : destinationIds) {
                // Stored keys are rebuilt with Destination(String), which parses the episode id,
                // split bounds or live value back out of the key.
                sendSats(new Destination(destinationId));
            }
            // Reschedules itself every 3600000 ms (one hour), on success and on error alike, so
            // leftover amounts keep being retried.
            mainHandler.postDelayed(ValueStreamer.this::sendUnsentFunds, 3600000L);
        }, error -> {
            DebugLogger.error(TAG, "V4V sendUnsentFunds: unable to load destinationIds for unsent funds");
            mainHandler.postDelayed(ValueStreamer.this::sendUnsentFunds, 3600000L);
        });
    }

    public void setStreamRate(int newRate) {
        if (streaming) {
            // first necessary to store previous period at old rate, but then to store the new rate to all new accumulating.
            storeCountPeriod();
        }
        // Rates from 1 to 1000 inclusive are accepted. Anything else leaves streamRate unchanged
        // and notifies no one.
        if (newRate < 1 || newRate > 1000) {
            DebugLogger.warn(TAG, "Attempt to set incorrect V4V stream rate: " + newRate);
            return;
        }
        streamRate = newRate;
        notifyListeners();
    }

    public void startStreaming(Podcast podcast, FeedItem feedItem) {
        DebugLogger.debug(TAG, "Start streaming sats");
        if (streaming) {
            return;
        }
        boolean available = ValuePaymentManager.getInstance(context).isAvailable();
        if (!available) {
            DebugLogger.debug(TAG, "startStreaming: no active payment methods");
            return;
        }
        // Incremented before the checks, so any startStreamingIfNeeded still loading gives up even
        // if this call returns early.
        counter++;
        AudioRepository player = AudioRepository.getInstance(context);
        // Streaming starts only for the item the player has loaded, so elapsed time is never
        // charged to another episode.
        if (!feedItem.getId().equals(player.getMediaId())) {
            DebugLogger.error(TAG, "Can't start streaming sats: specified episode is not playing currently");
            return;
        }
        PodcastValue podcastValue = feedItem.getPodcastValue();
        if (podcastValue == null) {
            // can't send payments without value from neither feedItem nor podcast
            podcastValue = podcast.getFirstValue();
        }
        if (podcastValue == null) {
            DebugLogger.error(TAG, "Can't start streaming sats: no podcast value");
            return;
        }
        this.streaming = true;
        this.podcast = podcast;
        this.feedItem = feedItem;
        // The rate is stored per podcast, keyed by the item's collection id. A value of 0 or less
        // means none is stored.
        this.streamRate = AppComponents.getInstance().getFeedCacheStore(context).getStreamRate(feedItem.getCollectionId());
        if (this.streamRate <= 0) {
            // no stored rate: fall back to the suggested rate or 5 sats/min
            streamRate = podcastValue.getSuggestedSats() > 0 ? podcastValue.getSuggestedSats() : 5;
        }

        // Count sats each minute
        Runnable countRunnable = new Runnable() {
            @Override
            public void run() {
                String mediaId = player.getMediaId();
                // Counts only while streaming, while the player still has the streamed item, and
                // while a period is running, so paused minutes are skipped.
                if (streaming && Objects.equals(mediaId, ValueStreamer.this.feedItem.getId()) && streamStartTime != 0) {
                    // Just like in =>audioRepository.addListener<=, first the previous playing
                    // session must be stored and only after that something must happen with the
                    // new state (e.g. streamStartTime = SystemClock.elapsedRealtime();)
                    storeCountPeriod();
                }
                // post even if we are not streaming -- the handler should be garbage collected together with =>handler<=
                countHandler.postDelayed(this, 60000L);
            }
        };
        // The first tick is one minute out. Later ticks are posted by the runnable itself until
        // stopStreaming clears countHandler.
        countHandler.postDelayed(countRunnable, 60000L);
        // Starts the counted period at once if the player is already playing, and picks the
        // current split.
        onPlaybackState(player.getPlaybackState());
        notifyListeners();
        updateCurrentValueTimeSplit();
        // Only LiveEpisode items subscribe to live value changes. stopStreaming removes the
        // listener again.
        if (feedItem instanceof LiveEpisode) {
            LivePodcastValueManager manager = LivePodcastValueManager.getInstance(context);
            manager.addListener(liveReceiver);
        }
    }

    public final void startStreamingIfNeeded(@NonNull String episodeId) {
        DebugLogger.debug(TAG, "startStreamingIfNeeded " + episodeId);
        // No need to query and consume API if no other payment methods are available.
        boolean available = ValuePaymentManager.getInstance(context).isAvailable();
        if (!available) {
            DebugLogger.debug(TAG, "startStreamingIfNeeded: no active payment methods");
            return;
        }
        // Both callbacks below compare this id with counter. A newer start, stop or item change in
        // between makes them return without starting.
        final long requestId = ++counter;
        AppComponents.getInstance().getEpisodeRepository(context).loadFeedItem(episodeId, null, result -> {
            if (!result.isSuccess()) {
                DebugLogger.warn(TAG, "Can't load feedItem for episodeId: " + episodeId, result.getError());
                return;
            }
            FeedItem feedItem = (FeedItem) result.getData();
            if (requestId != counter) {
                return;
            }
            String podcastId = feedItem.getCollectionId();
            // Streaming starts on its own only for podcasts where auto streaming is enabled.
            // Otherwise this does nothing after the item loads.
            if (AppComponents.getInstance().getFeedCacheStore(context).isAutoStreamingEnabled(podcastId)) {
                AppComponents.getInstance().getPodcastListStore(context).loadPodcast(podcastId, null, podcastResult -> {
                    if (requestId != counter) {
                        return;
                    }
                    Podcast podcast = (Podcast) podcastResult.getData();
                    if (podcast != null) {
                        startStreaming(podcast, feedItem);
                    } else {
                        DebugLogger.warn(TAG, "Can't load podcast for podcastId: " + podcastId);
                    }
                });
            }
        });
    }

    public void stopStreaming() {
        DebugLogger.debug(TAG, "Stop streaming sats");
        // Incremented even when not streaming, so a pending startStreamingIfNeeded for the
        // previous item is cancelled.
        counter++;
        if (!streaming) {
            return;
        }
        // Captured before any state is reset, because getCurrentDestination needs feedItem,
        // currentTimeSplit and the live value.
        Destination oldDestination = getCurrentDestination();
        if (!storeCountPeriod()) {
            // if storeCountPeriod() stored the count period it also invoked sendSats() if needed
            sendSats(oldDestination);
        }
        // Also send payment for the whole episode after a time split or live value destination.
        if (oldDestination.isTimeSplit() || oldDestination.getLivePodcastValue() != null) {
            // The whole-episode key is sent too, since amounts may have been saved under it before
            // a split or live value took over.
            sendSats(new Destination(oldDestination.getEpisodeId()));
        }
        // Cleared after the sends above are started, so storeCountPeriod could still count the
        // final period.
        streamStartTime = 0;
        streaming = false;
        countHandler.removeCallbacksAndMessages(null);
        timeSplitHandler.removeCallbacksAndMessages(null);
        currentTimeSplit = null;
        LivePodcastValueManager manager = LivePodcastValueManager.getInstance(context);
        manager.removeListener(liveReceiver);
        remoteValue = null;
        this.encodedValue = null;
        liveHandler.removeCallbacksAndMessages(null);
        notifyListeners();
    }

    /**
     * Stores newly accumulated sats.
     *
     * @return True if any new amounts have been saved
     */
    public final boolean storeCountPeriod() {
        // Nothing is counted while not streaming or while paused (streamStartTime 0).
        if (!streaming || feedItem == null || streamStartTime == 0) {
            return false;
        }
        // Listening time is counted on the device's clock, on which the player and the count
        // handler run; the wall clock may stand still or jump meanwhile.
        long now = SystemClock.elapsedRealtime();
        long dt = now - streamStartTime;
        // Example: 90000 ms at 5 sats/min is 7.5, which rounds to 8. At 5000 ms the result is
        // 0.42, which rounds to 0. Then nothing is saved and the start time stays, so those
        // seconds carry into the next call.
        long satsAmount = Math.round(dt / 60000.0 * streamRate);
        DebugLogger.debug(TAG, "storeCountPeriod satsAmount=" + satsAmount + " for dt=" + dt + "ms at rate=" + streamRate + " sats/min");
        if (satsAmount > 0) {
            // The start moves forward only when an amount was saved. Time that rounded to 0 is
            // therefore never lost.
            streamStartTime = now;
            // Saved under the destination as it is now, which is why callers store the period
            // before changing that destination.
            savePendingAmount(satsAmount, getCurrentDestination());
            return true;
        }
        return false;
    }

    public final void storePendingAmountDecrease(long amount, String episodeId) {
        // Subtracts with a negative delta and no offset. The key is freed whether the update
        // succeeds or fails.
        AsyncLoader.execute("store_pending_amount_decrease", context, () -> PodcastDbUtil.updatePendingV4VStreamPayment(context, -amount, episodeId, null)).then(result -> {
            pendingDestinations.remove(episodeId);
        }, error -> {
            DebugLogger.error(TAG, "storePendingAmountDecrease failed for " + episodeId, error);
            pendingDestinations.remove(episodeId);
        });
    }

    /**
     * Updates the current value time split from the playback position and sends the
     * pending payment for the previous destination if it changed.
     */
    public final void updateCurrentValueTimeSplit() {
        DebugLogger.debug(TAG, "updateCurrentValueTimeSplit called");
        if (feedItem == null) {
            this.currentTimeSplit = null;
            return;
        }
        // Captured before the split changes, so the amount for the split being left can be sent.
        Destination oldDestination = getCurrentDestination();
        // Returns null when the position is outside every split. The destination then falls back
        // to the episode or the live value.
        this.currentTimeSplit = SplitHelper.findTimeSplit(feedItem, getPlayer().getPosition());
        if (currentTimeSplit != null) {
            DebugLogger.debug(TAG, "updateCurrentValueTimeSplit time split FOUND!");
        } else {
            DebugLogger.debug(TAG, "updateCurrentValueTimeSplit no time split");
        }
        Destination newDestination = getCurrentDestination();
        if (!oldDestination.equals(newDestination)) {
            DebugLogger.debug(TAG, "update destinationId " + oldDestination + " -> " + newDestination);
            sendSats(oldDestination); // payment for the old destination
        }
        // Always reschedules, so the next boundary is watched from the current position.
        scheduleValueTimeSplitCheck();
    }

    /**
     * Notified after a start, a stop or a rate change, through notifyListeners.
     */
    public interface StreamListener {
        void onStreamStateChanged();
    }

    /**
     * Holds data necessary to execute a payment from the external thread.
     */
    public static class SendRequest {

        public V4VPendingStreamPayment amount;
        public Podcast podcast;
        public FeedItem feedItem;

        public SendRequest(V4VPendingStreamPayment amount, Podcast podcast, FeedItem feedItem) {
            this.amount = amount;
            this.podcast = podcast;
            this.feedItem = feedItem;
        }

        public long getSats() {
            return amount != null ? amount.getAmountToSend() : 0;
        }
    }

    /**
     * Key formats: "episodeId" for a whole episode, "episodeId:startMs:endMs" for a time split,
     * and "episodeId:livePodcastValue:base64" for a live value. Equality uses only the key.
     */
    public static class Destination {

        @NonNull
        public final String destinationKey;
        @NonNull
        public final String episodeId;
        @Nullable
        public final Long startTime;
        @Nullable
        public final Long endTime;
        @Nullable
        public final LivePodcastValue livePodcastValue;

        public Destination(@NonNull String destinationKey, @NonNull String episodeId,
                           @Nullable Long startTime, @Nullable Long endTime,
                           @Nullable LivePodcastValue livePodcastValue) {
            this.destinationKey = destinationKey;
            this.episodeId = episodeId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.livePodcastValue = livePodcastValue;
        }

        public Destination(@NonNull String destinationKey) {
            this.destinationKey = destinationKey;
            // Only a key with exactly three ':'-separated parts is parsed. Anything else is taken
            // whole as an episode id.
            String[] parts = destinationKey.split(":");
            if (parts.length == 3) {
                this.episodeId = parts[0];
                if ("livePodcastValue".equals(parts[1])) {
                    this.livePodcastValue = decodeLivePodcastValue(parts[2]);
                    this.startTime = null;
                    this.endTime = null;
                } else if ("podcastValue".equals(parts[1])) {
                    @Nullable PodcastValue podcastValue = decodePodcastValue(parts[2]);
                    // A stored plain value is wrapped as a live value with null extra fields, so
                    // sendPayment sends it to the live value's recipients.
                    this.livePodcastValue = podcastValue == null ? null : new LivePodcastValue(podcastValue, null, null);
                    this.startTime = null;
                    this.endTime = null;
                } else {
                    Long start = null;
                    Long end = null;
                    try {
                        start = Long.parseLong(parts[1]);
                        end = Long.parseLong(parts[2]);
                    } catch (NumberFormatException e) {
                        DebugLogger.error(TAG, "Broken destinationId format in " + destinationKey, e);
                        start = null;
                        end = null;
                    }
                    this.startTime = start;
                    this.endTime = end;
                    this.livePodcastValue = null;
                }
            } else {
                this.episodeId = destinationKey;
                this.startTime = null;
                this.endTime = null;
                this.livePodcastValue = null;
            }
        }

        /**
         * Creates a new Destination that corresponds to the whole episode.
         */
        public static Destination ofEpisode(@NonNull String episodeId) {
            return new Destination(episodeId, episodeId, null, null, null);
        }

        public static Destination ofLivePodcastValue(@NonNull String episodeId, @NonNull LivePodcastValue livePodcastValue, @NonNull String encodedValue) {
            String destinationKey = episodeId + ":livePodcastValue:" + encodedValue;
            return new Destination(destinationKey, episodeId, null, null, livePodcastValue);
        }

        public static Destination ofTimeSplit(@NonNull String episodeId, @NonNull ValueTimeSplit valueTimeSplit) {
            // Seconds are scaled to milliseconds and rounded. A split starting at 12.5 with
            // duration 30.0 gives the key "ep:12500:42500".
            long startTimeBound = Math.round(valueTimeSplit.getStartTime() * 1000.0);
            long endTimeBound = Math.round((valueTimeSplit.getStartTime() + valueTimeSplit.getDuration()) * 1000.0);
            String destinationKey = episodeId + ":" + startTimeBound + ":" + endTimeBound;
            return new Destination(destinationKey, episodeId, startTimeBound, endTimeBound, null);
        }

        public boolean isTimeSplit() {
            return startTime != null && endTime != null;
        }

        @NonNull
        public String getDestinationKey() {
            return destinationKey;
        }

        @Nullable
        public Long getEndTime() {
            return endTime;
        }

        @NonNull
        public String getEpisodeId() {
            return episodeId;
        }

        @Override
        public boolean equals(Object that) {
            // Compares only keys. Two live destinations are equal exactly when their encoded
            // values match.
            if (this == that) return true;
            if (that == null || getClass() != that.getClass()) return false;

            Destination other = (Destination) that;
            return this.destinationKey.equals(other.destinationKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(destinationKey);
        }

        @Nullable
        public LivePodcastValue getLivePodcastValue() {
            return livePodcastValue;
        }

        @Nullable
        public Long getStartTime() {
            return startTime;
        }

        @Nullable
        public final LivePodcastValue decodeLivePodcastValue(String encodedValue) {
            // Any decode or JSON failure is logged and returns null, so parsing a key never
            // throws.
            try {
                @SuppressWarnings("CharsetObjectCanBeUsed")
                byte[] data = Base64.decode(encodedValue, Base64.NO_WRAP);
                String json = new String(data, StandardCharsets.UTF_8);
                return new Gson().fromJson(json, LivePodcastValue.class);
            } catch (Exception e) {
                DebugLogger.error(TAG, "Can't decode live podcast value " + encodedValue, e);
                return null;
            }
        }

        @Nullable
        public final PodcastValue decodePodcastValue(String encodedValue) {
            try {
                @SuppressWarnings("CharsetObjectCanBeUsed")
                byte[] data = Base64.decode(encodedValue, Base64.NO_WRAP);
                String json = new String(data, StandardCharsets.UTF_8);
                return new Gson().fromJson(json, PodcastValue.class);
            } catch (Exception e) {
                DebugLogger.error(TAG, "Can't decode podcast value " + encodedValue, e);
                return null;
            }
        }

        @Override
        public String toString() {
            return destinationKey;
        }
    }

    /**
     * Live changes are ignored while not streaming. A value for a different episode clears the
     * current value instead of being applied.
     */
    public final LivePodcastValueManager.LiveValueListener liveReceiver = new LivePodcastValueManager.LiveValueListener() {
        @Override
        public void onLiveValueChanged(@Nullable LivePodcastValueManager.LiveValueState rawLiveRemoteValue) {
            if (!streaming) {
                return;
            }
            if (rawLiveRemoteValue == null) {
                setRemoteValue(null);
            } else if (feedItem.getId().equals(rawLiveRemoteValue.getEpisodeId())) {
                setRemoteValue(rawLiveRemoteValue);
            } else {
                DebugLogger.error(TAG, "LivePodcastValueReceiver: episodeId mismatch: " + feedItem.getId() + " != " + rawLiveRemoteValue.getEpisodeId());
                setRemoteValue(null);
            }
        }
    };
}
