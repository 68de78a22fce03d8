/*
 * Handles Firebase Cloud Messaging pushes that announce new episodes for a podcast feed, and
 * records refreshed FCM tokens on the application. A message must name a sender and carry a
 * non-empty feedUrl. The podcast is then looked up in the local database, and if it is gone the
 * service unsubscribes from the sender's topic. Otherwise the podcast repository is asked for new
 * episodes and notifications are posted. For regular episodes the handler also blocks until their
 * downloads finish, so the service keeps running.
 */
package com.dranerex.podcastguru.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.worker.CheckNewEpisodesWorker;

import java.util.concurrent.ExecutionException;

import unnamed.AppComponents;
import unnamed.DebugLogger;
import unnamed.EpisodeBatch;
import unnamed.EpisodeNotifier;

public class PodcastNewEpisodeService extends FirebaseMessagingService {
    private static final String TAG = "PodcastGuru";

    /**
     * Blocks the calling thread until the unsubscribe task completes; failures and interrupts are
     * only logged, so callers cannot tell whether it succeeded.
     */
    public final void unsubscribeFromTopicAndWait(String topic) {
        try {
            Tasks.await(FirebaseMessaging.getInstance().unsubscribeFromTopic(topic));
        } catch (ExecutionException | InterruptedException e) {
            DebugLogger.e(TAG, "Unsubscribe from topic failed", e);
        }
    }

    public final void checkForNewEpisodesAndWait() {
        final CheckNewEpisodesWorker.DownloadTracker tracker = new CheckNewEpisodesWorker.DownloadTracker(getApplicationContext());
        // startTracking runs later on the main thread, while the current thread blocks in
        // awaitDownloads until the tracker releases it.
        new Handler(Looper.getMainLooper()).post(tracker::startTracking);
        DebugLogger.d(TAG, "PodcastNewEpisodeService: start waiting for episodes download");
        tracker.awaitDownloads();
        DebugLogger.d(TAG, "PodcastNewEpisodeService: end waiting for episodes download");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String from = remoteMessage.getFrom();
        DebugLogger.d(TAG, "Message received from: " + from);
        // check for new episodes for podcast with the given feed URL

        if (from == null) {
            // Without a sender there is no topic to unsubscribe from later, so the message is
            // dropped.
            return;
        }

        Context context = getApplicationContext();
        String feedUrl = remoteMessage.getData().get("feedUrl");

        if (TextUtils.isEmpty(feedUrl)) {
            return;
        }

        DebugLogger.d(TAG, "Message data payload: " + remoteMessage.getData());

        Podcast p = PodcastDbUtil.getPodcastByFeedUrl(context, feedUrl, true);
        if (p == null) {
            DebugLogger.d(TAG, "No such podcast, unsubscribing from topic " + from);
            // podcast not found, okay to unsubscribe from the topic as we're not insterested anymore
            unsubscribeFromTopicAndWait(from);
            return;
        }

        // checking for new episodes and notifying the user if there are any new episodes
        // available
        EpisodeBatch newItems = AppComponents.getInstance().getPodcastRepository(context).observeSubscriptionState(p);

        // A null or empty batch is only logged; live and regular episodes are notified separately,
        // and only regular ones make the handler wait for downloads.
        if (newItems == null || newItems.isEmpty()) {
            DebugLogger.d(TAG, "No new episodes found");
        } else {
            if (!newItems.liveEpisodes.isEmpty()) {
                DebugLogger.d(TAG, "Found new live episodes: " + newItems.liveEpisodes.size());
                EpisodeNotifier.notifyNewLiveEpisodes(context, newItems.liveEpisodes);
            }
            if (!newItems.episodes.isEmpty()) {
                DebugLogger.d(TAG, "Found new episodes: " + newItems.episodes.size());
                EpisodeNotifier.notifyNewEpisodes(context, newItems.episodes);

                // keep the service running until the episode downloads have finished
                checkForNewEpisodesAndWait();
            }
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // Assumes the application object is a PgApplication; the cast fails otherwise.
        PgApplication app = (PgApplication) getApplication();
        app.setFcmToken(newToken);
    }
}
