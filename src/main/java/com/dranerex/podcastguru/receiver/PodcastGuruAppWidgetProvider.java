/*
 * Draws the home screen widget for the current or last played episode, with its play, skip and
 * seek buttons and, on Android 12 and later, a larger layout listing up to three upcoming playlist
 * episodes. onReceive stores the incoming intent, and onUpdate reads the track and playback state
 * from it. When the intent carries no track, onUpdate loads the last played episode instead, or
 * shows an empty view if there is none. updateWidgetsWithPlayState draws text and buttons at once,
 * then loads the upcoming episodes and their artwork and calls itself again to add them. The
 * static mUpdateCount works as a generation number, so async results from an older update are
 * dropped instead of drawn.
 */
package com.dranerex.podcastguru.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SizeF;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.model.Episode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import unnamed.AndroidUtils;
import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.SoftAssertions;
import unnamed.DbResult;
import unnamed.DebugLogger;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.PlaylistEngine;
import unnamed.PlaylistModel;
import unnamed.PodcastHelper;
import unnamed.PodcastSettings;
import unnamed.TimeFormatter;
import com.bumptech.glide.request.transition.Transition;

/**
 * Home screen widget showing the currently playing episode with playback controls and, on larger sizes, the next
 * episodes of the playlist.
 */
public class PodcastGuruAppWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "PGWidget";

    // Last intent received, read by onUpdate for the track and playback state extras.
    public Intent mLastIntent;

    /**
     * Month abbreviation, day and four-digit year in the device locale taken when the receiver is
     * created; bindEpisodeRow uppercases the result.
     */
    public final SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

    /**
     * Static so the count survives across receiver instances. Each async callback saves the value
     * it started with and later compares it to the current one, so only the newest update writes
     * to the widgets.
     */
    public static int mUpdateCount = 0;

    /**
     * Async callbacks call this to check whether their update is still the newest one.
     */
    public static int getUpdateCount() {
        return mUpdateCount;
    }

    /**
     * This helper class holds all the {@link RemoteViews} ids needed to update an episode row.
     */
    public static class ViewIds {
        public int layoutId;
        public int titleId;
        public int artId;
        public int podcastTitleId;
        public int dateId;
        public int durationId;

        /**
         * The parameter order differs from the field order: podcastTitleId comes before artId.
         * Callers pass layout, title, podcast title, art, date and duration.
         */
        public ViewIds(int layoutId, int titleId, int podcastTitleId, int artId, int dateId, int durationId) {
            this.layoutId = layoutId;
            this.titleId = titleId;
            this.podcastTitleId = podcastTitleId;
            this.artId = artId;
            this.dateId = dateId;
            this.durationId = durationId;
        }
    }

    /*
     * Helper method to finish a broadcast receiver's job, logging any failure.
     */
    public final void finishResult(BroadcastReceiver.PendingResult result) {
        // Releases the hold taken by goAsync. A second finish on the same result throws, so
        // failures here are only logged and each async path must finish once.
        try {
            result.finish();
        } catch (Exception ex) {
            DebugLogger.error("PodcastGuru", "result.finish() call failed", ex);
        }
    }

    /**
     * This callback gets called when the user chooses the widget to put on their home screen and it gets created.
     */
    @Override
    public void onEnabled(Context context) {
        // Asks for a refresh at once so a newly placed widget shows content instead of its initial
        // layout.
        super.onEnabled(context);
        DebugLogger.debug(TAG, "WidgetProvider: onEnabled");
        requestWidgetUpdate();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Saved before super.onReceive because AppWidgetProvider dispatches update broadcasts to
        // onUpdate synchronously, and onUpdate reads this field.
        mLastIntent = intent;
        DebugLogger.debug(TAG, "WidgetProvider: onReceive");
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starts a new generation, so any artwork or episode load still running from an earlier
        // update will discard its result.
        mUpdateCount++;
        DebugLogger.debug(TAG, "WidgetProvider: onUpdate " + mUpdateCount);
        PlaybackStateCompat playbackState = null;
        Track audioTrack = null;

        // A broadcast from requestWidgetUpdate's fallback carries no extras, so both reads give
        // null and the stored-history branch below runs.
        if (mLastIntent != null) {
            try {
                // Unparcelling a custom Parcelable can throw. Any failure here is treated as if no
                // payload was sent.
                audioTrack = (Track) mLastIntent.getParcelableExtra("extra_audio_track");
                playbackState = (PlaybackStateCompat) mLastIntent.getParcelableExtra("extra_playback_state_compat");
            } catch (Exception ex) {
                DebugLogger.error("PodcastGuru", "error un-marshalling intent payload", ex);
                playbackState = null;
                audioTrack = null;
            }
        }
        if (audioTrack != null) {
            int playState;
            // A state sent in the intent wins. Otherwise the repository is asked, and it only
            // knows the state of the media it currently holds.
            if (playbackState != null) {
                playState = playbackState.getState();
            } else {
                playState = getPlayState(context, audioTrack.getGuid());
            }
            // goAsync keeps the broadcast alive after onUpdate returns. updateWidgetsWithPlayState
            // takes over the PendingResult and finishes it once the artwork pass is done.
            updateWidgetsWithPlayState(context, appWidgetManager, audioTrack, playState, null, null, appWidgetIds, goAsync());
        } else {
            // If there is no audio track, we try to load the stored media id.
            String mediaId = AppComponents.getInstance().getPlaybackHistory(context).getLastPlayedEpisodeId();
            // A null or empty id means no episode has been recorded as played, so only the empty
            // layout can be shown.
            if (TextUtils.isEmpty(mediaId)) {
                // No active track, just update the widgets without it.
                updateWidgetsWithoutState(context, appWidgetManager, appWidgetIds);
            } else {
                // But if there is a mediaId, we load the track and then update the widgets with it.
                int expectedUpdate = mUpdateCount;
                // The async hold is taken before the repository load starts, because the load
                // finishes after onUpdate has returned.
                BroadcastReceiver.PendingResult pendingResult = goAsync();
                AppComponents.getInstance().getEpisodeRepository(context)
                        .loadFeedItem(mediaId,
                                null,
                                (Consumer<DbResult<FeedItem>>) (result) -> {
                                    // If another onUpdate ran in the meantime, the counter has
                                    // moved on. For example, this callback saved 4 while a later
                                    // broadcast raised the count to 5, so it only releases its
                                    // broadcast and draws nothing.
                                    if (getUpdateCount() == expectedUpdate) {
                                        if (result.getData() != null) {
                                            // The loaded feed item is used directly as a Track, so
                                            // the cast throws unless the repository's result also
                                            // implements Track.
                                            Track track = (Track) result.getData();
                                            // The pending result passes on here and is finished
                                            // inside the play-state update, not in this callback.
                                            updateWidgetsWithPlayState(context,
                                                    appWidgetManager,
                                                    track,
                                                    getPlayState(context, track.getGuid()),
                                                    null,
                                                    null,
                                                    appWidgetIds,
                                                    pendingResult);
                                        } else {
                                            // The stored episode could not be loaded. This path
                                            // falls back to the empty layout and must release the
                                            // broadcast itself, since updateWidgetsWithoutState
                                            // never does.
                                            updateWidgetsWithoutState(context, appWidgetManager, appWidgetIds);
                                            finishResult(pendingResult);
                                        }
                                    } else {
                                        finishResult(pendingResult);
                                    }
                                });
            }
        }
    }

    /**
     * Triggers an update of this receiver.
     */
    public static void requestWidgetUpdate() {
        // Static so any part of the app can refresh the widgets without holding a provider
        // instance.
        PgApplication pgApp = PgApplication.getInstance();
        // If we have a running audio service request an update from it, otherwise, send a broadcast.
        PodcastAudioService audioService = pgApp.getAudioService();
        // When the audio service is running, the refresh is delegated to its updateAppWidgets.
        if (audioService != null) {
            DebugLogger.debug(TAG, "requesting audio service widget update!");
            audioService.updateAppWidgets();
        } else {
            DebugLogger.debug(TAG, "requesting audio service widget update: audio service is null!");
            // Builds the same update broadcast the system would send, covering every placed
            // instance of this widget. It carries no track extras, so onUpdate falls back to the
            // last played episode.
            ComponentName componentName = new ComponentName( pgApp, PodcastGuruAppWidgetProvider.class.getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(pgApp);
            int[] array = appWidgetManager.getAppWidgetIds(componentName);
            Intent intent = new Intent();
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, array);
            // Setting the component makes the broadcast explicit, so only this provider receives
            // it.
            intent.setComponent(componentName);
            pgApp.sendBroadcast(intent);
        }
    }

    /**
     * Bounds-checked lookup. With two upcoming episodes, index 2 returns null and bindEpisodeRow
     * hides the third row.
     */
    public final Episode getEpisodeAt(int index, List<Episode> episodes) {
        if (index < 0 || index >= episodes.size()) {
            return null;
        } else {
            return episodes.get(index);
        }
    }

    /**
     * Returns STATE_STOPPED unless trackId equals the repository's current media id and the
     * repository has a state. If the widget shows episode X while the repository holds Y, X is
     * drawn as stopped.
     */
    public final int getPlayState(Context context, String trackId) {
        if (trackId == null) {
            return PlaybackStateCompat.STATE_STOPPED;
        }
        AudioRepository audioRepository = AudioRepository.getInstance(context);
        PlaybackStateCompat playbackState =
                trackId.equals(audioRepository.getMediaId()) ? audioRepository.getPlaybackState() : null;
        return (playbackState != null) ? playbackState.getState() : PlaybackStateCompat.STATE_STOPPED;
    }

    /**
     * Shows only the empty view in every widget, and tapping it opens MainActivity. This method
     * takes no PendingResult, so callers holding one must finish it themselves.
     */
    public final void updateWidgetsWithoutState(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLogger.debug(TAG, "WidgetProvider: updateWidgetsWithoutState");
        // One PendingIntent with request code 0 is shared by every widget instance and both
        // layouts.
        PendingIntent onTap = PendingIntent.getActivity(
                context,
                0,
                new Intent(context, MainActivity.class),
                AndroidUtils.getPendingIntentFlagsImmutable());

        for (int widgetId : appWidgetIds) {
            RemoteViews normalWidget = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            normalWidget.setViewVisibility(R.id.main_content, View.GONE);
            normalWidget.setViewVisibility(R.id.empty_view, View.VISIBLE);
            normalWidget.setOnClickPendingIntent(R.id.empty_view, onTap);
            // From Android 12, RemoteViews can take a map from size to layout, and the system
            // picks the entry that fits the widget's current size in dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RemoteViews bigWidget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_big);
                bigWidget.setViewVisibility(R.id.main_content, View.GONE);
                bigWidget.setViewVisibility(R.id.empty_view, View.VISIBLE);
                bigWidget.setOnClickPendingIntent(R.id.empty_view, onTap);
                Map<SizeF, RemoteViews> remoteViews = new ArrayMap();
                // These empty-state size keys use a width of 276, while the playing state below
                // uses 203.
                remoteViews.put(new SizeF(276f, 50f), normalWidget);
                remoteViews.put(new SizeF(276f, 120f), bigWidget);
                appWidgetManager.updateAppWidget(widgetId, new RemoteViews(remoteViews));
            } else {
                // Older versions only ever get the compact layout.
                appWidgetManager.updateAppWidget(widgetId, normalWidget);
            }
        }
    }

    /**
     * Called twice for each update. The first call passes null episodes and pictures and draws
     * text and buttons at once. The second call comes from the artwork callback with both filled
     * in. Non-null pictures end the recursion and finish pendingResult, and track must not be
     * null.
     */
    public final void updateWidgetsWithPlayState(Context context,
                                            AppWidgetManager appWidgetManager,
                                            Track track,
                                            int playState,
                                            List<Episode> upcomingTracks,
                                            Map<String, Bitmap> upcomingTrackPictures,
                                            int[] appWidgetIds,
                                            BroadcastReceiver.PendingResult pendingResult) {

        DebugLogger.debug(TAG, "WidgetProvider: updateWidgetsWithPlayState");

        DebugLogger.debug(TAG, "updating widgets to: track: " + track.getTitle()
                + "\nposition: " + track.getPosition() + "\n");

        for (int widgetId : appWidgetIds) {
            RemoteViews normalWidget = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // The compact layout gets only the now-playing section. The upcoming rows exist only
            // in the big layout.
            bindNowPlayingViews(context, normalWidget, track, playState, upcomingTrackPictures);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RemoteViews bigWidget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_big);
                bindNowPlayingViews(context, bigWidget, track, playState, upcomingTrackPictures);

                // On the first pass this is null and the rows keep their layout defaults. Only the
                // second pass fills or hides them.
                if (upcomingTracks != null) {
                    ViewIds ep1Ids = new ViewIds(R.id.layout_ep1,
                            R.id.episode_title_ep1,
                            R.id.podcast_title_ep1,
                            R.id.track_art_ep1,
                            R.id.date_ep1,
                            R.id.duration_ep1);
                    // Each row is filled or hidden by index, so a list shorter than three leaves
                    // trailing rows invisible.
                    bindEpisodeRow(context, bigWidget, getEpisodeAt(0, upcomingTracks), upcomingTrackPictures, ep1Ids);

                    ViewIds ep2Ids = new ViewIds(R.id.layout_ep2,
                            R.id.episode_title_ep2,
                            R.id.podcast_title_ep2,
                            R.id.track_art_ep2,
                            R.id.date_ep2,
                            R.id.duration_ep2);
                    bindEpisodeRow(context, bigWidget, getEpisodeAt(1, upcomingTracks), upcomingTrackPictures, ep2Ids);

                    ViewIds ep3Ids = new ViewIds(R.id.layout_ep3,
                            R.id.episode_title_ep3,
                            R.id.podcast_title_ep3,
                            R.id.track_art_ep3,
                            R.id.date_ep3,
                            R.id.duration_ep3);
                    bindEpisodeRow(context, bigWidget, getEpisodeAt(2, upcomingTracks), upcomingTrackPictures, ep3Ids);

                    // so if we don't have any episodes to display (inc. if user is already on their last track), we
                    // can display some text to that effect
                    bigWidget.setViewVisibility(R.id.empty_up_next_view,
                            upcomingTracks.isEmpty() ? View.VISIBLE : View.GONE);
                }

                Map<SizeF, RemoteViews> remoteViews = new ArrayMap();
                // The big layout applies once the widget is about 320 dp tall. Below that the
                // compact layout is used.
                remoteViews.put(new SizeF(203f, 50f), normalWidget);
                remoteViews.put(new SizeF(203f, 320f), bigWidget);
                appWidgetManager.updateAppWidget(widgetId, new RemoteViews(remoteViews));
            } else {
                appWidgetManager.updateAppWidget(widgetId, normalWidget);
            }
        }
        // Null pictures marks the first pass. Episodes and artwork are then loaded, and this
        // method runs again with the results.
        if (upcomingTrackPictures == null) {
            // files for art work haven't been checked yet, do so asynchronously, and call this method again
            loadUpcomingEpisodes(context, track, (episodes) -> {
                // The current track's artwork comes first. Upcoming episodes add only URLs not
                // already listed, so episodes of the same podcast share one load.
                List<String> urlsToLoad = new ArrayList<>();
                // currently playing episode
                urlsToLoad.add(track.getTrackArtUri());

                // and upcoming tracks
                for (Episode e : episodes) {
                    if (!urlsToLoad.contains(e.getTrackArtUri())) {
                        urlsToLoad.add(e.getTrackArtUri());
                    }
                }

                loadArtworkBitmaps(context, urlsToLoad, (bitmaps) -> {
                    // A null map means a newer update superseded this one. The broadcast is only
                    // released, so fresher content is not overwritten.
                    if (bitmaps != null) {
                        // The recursive call passes non-null bitmaps, so it draws artwork and then
                        // finishes pendingResult through the else branch below.
                        updateWidgetsWithPlayState(context, appWidgetManager, track, playState, episodes, bitmaps, appWidgetIds, pendingResult);
                    } else {
                        finishResult(pendingResult);
                    }
                });
            });
        } else {
            // This is the second pass, and it ends the broadcast started by onUpdate.
            finishResult(pendingResult);
        }
    }

    /**
     * Collects up to three ids that follow the current track in playlist order. For a playlist a,
     * b, c, d, e, f with b playing the result is c, d, e, and with e playing it is f. If the track
     * is last or absent, the callback gets an empty list at once, with no database query.
     */
    public final void loadUpcomingEpisodes(Context context, Track track, Consumer<List<Episode>> callback) {
        // Reads the LiveData's current value synchronously. Null means no playlist has been
        // published yet.
        PlaylistModel playListModel = (PlaylistModel) PlaylistEngine.getInstance(context).getPlaylistLiveData().getValue();
        if (playListModel == null) {
            callback.accept(Collections.emptyList());
            return;
        }

        List<String> episodeIds = new ArrayList<>();
        boolean foundCurrent = false;
        // If the guid occurs more than once, collection starts after its first occurrence.
        for (String episodeId : (List<String>) playListModel.getEpisodeIds()) {
            if (!foundCurrent) {
                if (episodeId.equals(track.getGuid())) {
                    foundCurrent = true;
                }
            } else {
                episodeIds.add(episodeId);

                // don't need any more than the next three
                if (episodeIds.size() == 3) {
                    break;
                }
            }
        }

        if (episodeIds.isEmpty()) {
            callback.accept(Collections.emptyList());
            return;
        }

        // A failed query is logged and reported as an empty list, so the widget update still
        // completes.
        AppComponents.getInstance().getEpisodeRepository(context)
                .loadEpisodesFromIds(episodeIds,
                        null,
                        (Consumer<DbResult<List<Episode>>>) (result) -> {
                            if (result.isSuccess()) {
                                callback.accept(result.getData());
                            } else {
                                DebugLogger.error("PodcastGuru", "Failed to load next episodes", result.getError());
                                callback.accept(Collections.emptyList());
                            }
                        });
    }

    /**
     * A null episode makes the row INVISIBLE, not GONE, so it keeps its space. Otherwise the row
     * is filled with text, its tap action and, on the artwork pass, an image.
     */
    public final void bindEpisodeRow(Context context, RemoteViews widget, Episode episode, Map<String, Bitmap> bitmapMap,
                                ViewIds ids) {
        if (episode == null) {
            widget.setViewVisibility(ids.layoutId, View.INVISIBLE);
            return;
        }

        // The row's layout id is used as the request code. PendingIntents that differ only in
        // extras would otherwise be merged, and every row would play the same episode.
        widget.setOnClickPendingIntent(ids.layoutId, createPlayEpisodeIntent(context, episode.getGuid(), ids.layoutId));
        widget.setViewVisibility(ids.layoutId, View.VISIBLE);
        widget.setTextViewText(ids.titleId, episode.getTitle());
        widget.setTextViewText(ids.podcastTitleId, episode.getCollectionName());
        // The date is formatted with the receiver's formatter and uppercased in the default
        // locale.
        widget.setTextViewText(ids.dateId, mDateFormat.format(episode.getPublishDate()).toUpperCase());
        widget.setTextViewText(ids.durationId, TimeFormatter.formatDuration(context, episode.getDuration()));

        // Artwork is set only on the second pass. The first pass leaves the image alone instead of
        // resetting it to the placeholder.
        if (bitmapMap != null) {
            Bitmap artworkBitmap = ((episode.getTrackArtUri() != null) && bitmapMap.containsKey(episode.getTrackArtUri()))
                    ? bitmapMap.get(episode.getTrackArtUri())
                    : null;

            if (artworkBitmap != null) {
                widget.setImageViewBitmap(ids.artId, artworkBitmap);
            } else {
                widget.setImageViewResource(ids.artId, R.drawable.no_album_art);
            }
        }
    }

    /**
     * Shows the now-playing section and binds its buttons. Text is always set, while artwork is
     * set only when bitmapMap is given.
     */
    public final void bindNowPlayingViews(Context context, RemoteViews widget, Track track, int playState, Map<String, Bitmap> bitmapMap) {
        String episodeTitle = "";
        String trackArtUrl = null;

        widget.setViewVisibility(R.id.main_content, View.VISIBLE);
        widget.setViewVisibility(R.id.empty_view, View.GONE);

        // Tapping the artwork opens NowPlayingActivity for this episode's guid.
        Intent activityIntent = new Intent(context, NowPlayingActivity.class);
        activityIntent.setAction(Intent.ACTION_VIEW);
        activityIntent.putExtra("episode_id", track.getGuid());

        widget.setOnClickPendingIntent(R.id.media_art, PendingIntent.getActivity(context, 0, activityIntent,
                AndroidUtils.getPendingIntentFlagsImmutable()));

        PodcastSettings podcastSettings = AppComponents.getInstance().getPodcastSettings(context);
        // The rewind and forward labels show the configured skip lengths in seconds.
        widget.setTextViewText(R.id.button_rr_text, String.valueOf(podcastSettings.getSkipBackSeconds()));
        widget.setTextViewText(R.id.button_ff_text, String.valueOf(podcastSettings.getSkipForwardSeconds()));

        // While playing, the button sends pause. For any state in AudioRepository.idleStates it
        // sends play. Every other state shows a stop button that sends stop.
        if (playState == PlaybackStateCompat.STATE_PLAYING) {
            widget.setImageViewResource(R.id.wdgt_btn_play_pause_stop, R.drawable.btn_home_widget_pause_normal_dark);
            widget.setContentDescription(R.id.wdgt_btn_play_pause_stop, context.getString(R.string.pause));
            widget.setOnClickPendingIntent(R.id.wdgt_btn_play_pause_stop, createMediaButtonIntent(context, track, KeyEvent.KEYCODE_MEDIA_PAUSE));
        } else if (AudioRepository.idleStates.contains(playState)) {
            widget.setImageViewResource(R.id.wdgt_btn_play_pause_stop, R.drawable.play_normal_dark);
            widget.setContentDescription(R.id.wdgt_btn_play_pause_stop, context.getString(R.string.play));
            widget.setOnClickPendingIntent(R.id.wdgt_btn_play_pause_stop, createMediaButtonIntent(context, track, KeyEvent.KEYCODE_MEDIA_PLAY));
        } else {
            widget.setImageViewResource(R.id.wdgt_btn_play_pause_stop, R.drawable.btn_home_widget_stop_normal_dark);
            widget.setContentDescription(R.id.wdgt_btn_play_pause_stop, context.getString(R.string.stop));
            widget.setOnClickPendingIntent(R.id.wdgt_btn_play_pause_stop, createMediaButtonIntent(context, track, KeyEvent.KEYCODE_MEDIA_STOP));
        }

        // Each key code doubles as its request code inside createMediaButtonIntent, so the five
        // media actions stay as separate PendingIntents.
        widget.setOnClickPendingIntent(R.id.wdgt_btn_ff, createMediaButtonIntent(context, track, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        widget.setOnClickPendingIntent(R.id.wdgt_btn_rr, createMediaButtonIntent(context, track, KeyEvent.KEYCODE_MEDIA_REWIND));
        widget.setOnClickPendingIntent(R.id.wdgt_btn_skipahead, createSkipNextIntent(context, track));

        // In the error state the title is cleared and the art URL is dropped, so the artwork pass
        // shows the placeholder.
        if (playState != PlaybackStateCompat.STATE_ERROR) {
            episodeTitle = track.getTitle();
            trackArtUrl = track.getTrackArtUri();
        } else {
            episodeTitle = "";
            trackArtUrl = null;
        }

        widget.setTextViewText(R.id.episode_title, episodeTitle);

        // On the first pass the artwork is left unchanged until the bitmaps arrive.
        if (bitmapMap == null) return;

        Bitmap artworkBitmap = ((trackArtUrl != null) && bitmapMap.containsKey(trackArtUrl)) ? bitmapMap.get(trackArtUrl) : null;

        if (artworkBitmap != null) {
            widget.setImageViewBitmap(R.id.media_art, artworkBitmap);
        } else {
            widget.setImageViewResource(R.id.media_art, R.drawable.no_album_art);
        }
    }

    /**
     * Loads the passed art work URL strings, using a Glide target for each one so that we can only update the widget
     * once all the URL's have been fetched.
     *
     * @param context    A context used to load the images.
     * @param urls       A list of Strings containing URLs of remote artwork.
     * @param onComplete Called with the loaded bitmaps by URL once all the images have been fetched. Value will be
     *                   null if update has been superseded
     */
    public final void loadArtworkBitmaps(Context context, List<String> urls, Consumer<Map<String, Bitmap>> onComplete) {
        // With no URLs, onComplete runs synchronously on the caller's thread instead of being
        // posted to the main thread.
        if (urls.isEmpty()) {
            Map<String, Bitmap> assetsMap = new ArrayMap<>();
            onComplete.accept(assetsMap);
            return;
        }

        Map<String, Bitmap> assetsMap = new ArrayMap<>();
        // One-element arrays serve as mutable counters and flags shared by all the anonymous
        // targets, since captured locals must be effectively final.
        final boolean[] notifiedCaller = new boolean[]{false};
        final int[] filesFetched = new int[]{0};
        // The generation is saved now. If onUpdate runs again before the loads finish, the first
        // target to complete reports null instead of a map.
        final int expectedUpdate = mUpdateCount;
        // Duplicates are removed so each URL is loaded once and the completion count equals the
        // number of targets. For example, a, b, a gives two loads and a count of 2.
        final List<String> distinctUrls = urls.stream().distinct().collect(Collectors.toList());
        final int completionCount = distinctUrls.size();
        // The targets are kept so all of them can be cleared after delivery.
        final List<CustomTarget> targets = new ArrayList<>(completionCount);

        for (String url : distinctUrls) {
            // Each image is requested at 192 by 192 pixels.
            CustomTarget target = new CustomTarget(192, 192) {
                // Makes each target count once, even if a clear callback follows a ready or failed
                // callback.
                boolean isFinished = false;

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    onBitmapReady((Bitmap) resource, transition);
                }

                public void onBitmapReady(Bitmap resource, Transition transition) {
                    handleBitmap(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A failed load counts as completed with no bitmap, so that episode gets the
                    // placeholder image.
                    assetsMap.remove(url);
                    handleBitmap(null);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // A target cleared before delivery also counts as completed without a bitmap.
                    handleBitmap(null);
                }

                private void handleBitmap(Bitmap resource) {
                    if (!isFinished) {
                        isFinished = true;
                        // After a newer update, the first target to finish delivers null once.
                        // Later targets do nothing.
                        if (expectedUpdate != getUpdateCount()) {
                            if (!notifiedCaller[0]) {
                                notifiedCaller[0] = true;
                                deliverResults(null);
                            }
                        } else if (!notifiedCaller[0]) {
                            if (resource != null) {
                                assetsMap.put(url, resource);
                            }
                            // Successes and failures both count. With three URLs and one failure,
                            // the third callback delivers a map of two bitmaps.
                            ++filesFetched[0];
                            if (filesFetched[0] == completionCount) {
                                notifiedCaller[0] = true;
                                deliverResults(assetsMap);
                            }
                        }
                    }
                }

                private void deliverResults(Map<String, Bitmap> assetsMap) {
                    // onComplete runs on the main thread, and the Glide targets are cleared only
                    // after it returns, so the bitmaps are bound to the views before their
                    // requests are released.
                    AndroidUtils.postToMainThread(() -> {
                        onComplete.accept(assetsMap);
                        for (CustomTarget target : targets) {
                            Glide.with(context.getApplicationContext()).clear(target);
                        }
                    });
                }
            };
            targets.add(target);
            // The application context keeps the loads from being tied to any activity's lifecycle.
            Glide.with(context.getApplicationContext()).asBitmap().load(url).into(target);
        }
    }

    /**
     * Creates a {@link PendingIntent} broadcasting a media button event for the given track.
     *
     * @param context  A context used to initiate the pending intent.
     * @param track    The audio track.
     * @param keyCode  The desired action, should come from {@link KeyEvent}.
     * @return A new PendingIntent, or null if there is no track.
     */
    public static PendingIntent createMediaButtonIntent(Context context, Track track, int keyCode) {
        // A null track reports a soft assertion and returns null instead of building a broadcast.
        if (track != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // Limiting the broadcast to this package keeps the media button event inside the app.
            intent.setPackage(context.getPackageName());
            Bundle extras = new Bundle();
            // Only the key-down event is sent. The playing track and its speed travel as extras.
            extras.putParcelable(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            extras.putParcelable("extra_audio_track", (Parcelable) track);
            // The speed is read when the intent is built, not when the button is pressed.
            extras.putFloat("extra_speed", PodcastHelper.getPlaybackSpeed(context, track));
            intent.putExtras(extras);
            int flags = AndroidUtils.getPendingIntentFlagsImmutable();
            // The key code is the request code, so play, pause, stop, forward and rewind each keep
            // their own PendingIntent.
            return PendingIntent.getBroadcast(context, keyCode, intent, flags);
        } else {
            SoftAssertions.fail("Can't generate action without a valid audioTrack");
            return null;
        }
    }

    /**
     * Starts the audio service with the skip action. The track is only checked for null and is not
     * put in the intent.
     */
    public static PendingIntent createSkipNextIntent(Context context, Track track) {
        if (track != null) {
            Intent intent = new Intent(context, PodcastAudioService.class);
            intent.setAction("action_skip_to_next_track");
            intent.setPackage(context.getPackageName());
            return PendingIntent.getService(context, 0, intent,
                    AndroidUtils.getPendingIntentFlagsImmutable());
        } else {
            SoftAssertions.fail("Can't generate action without a valid audioTrack");
            return null;
        }
    }

    /**
     * Broadcasts a switch-to-episode command with the guid. FLAG_UPDATE_CURRENT replaces the guid
     * when the same row later shows another episode.
     */
    public final PendingIntent createPlayEpisodeIntent(Context context, String episodeId, int requestCode) {
        Intent intent = new Intent(context, PlayCommandReceiver.class);
        intent.setAction("PlayCommandReceiver.action_switch_to_episode");
        intent.putExtra("extra_track_guid", episodeId);
        int pendingFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags);
    }
}
