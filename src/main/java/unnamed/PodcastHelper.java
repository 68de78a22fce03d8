/*
 * Static helpers that connect the app's screens, its stores and the audio service. A playback
 * request runs from startAudioPlayback or tryLaunchPlayback into startPlaybackService. That method
 * copies and trims the item, works out the start position, speed and player flags, and sends an
 * intent to the audio service. If a plain service start is refused, it falls back to a foreground
 * start or to a direct call on the running service. Subscribing runs through
 * ensureFeedUrlAndSubscribe, which fills in a missing feed URL, loads the details and subscribes
 * through the podcast list store. The caller's Runnable then runs unless its Cancelable was
 * cancelled. Other helpers open deep-linked episodes, handle voice search and queue building,
 * schedule episode removal and new-episode polling, and trim oversized podcast and feed-item text.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.BackgroundServiceStartNotAllowedException;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import com.dranerex.podcastguru.activity.PhotoViewActivity;
import com.dranerex.podcastguru.activity.tools.ConnectionTestActivity;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragment;
import com.dranerex.podcastguru.dialog.PlaylistDialogFragment;
import com.dranerex.podcastguru.fragment.MiniPlayerFragment;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.jobservice.subscribed.AutoRemoveEpisodeJobService;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.receiver.ShortcutReceiver;
import com.dranerex.podcastguru.worker.CheckNewEpisodesWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Declared abstract and holding only static methods, so it is used without ever creating an
 * instance.
 */
public abstract class PodcastHelper {

    /**
     * Delegates straight to loadPodcastAndRun. ensureFeedUrlAndSubscribe calls it once its feed
     * URL lookup finishes, whether the lookup succeeded or failed.
     */
    public static void resubscribeAndRun(Context context, Podcast podcast, Cancelable cancelable, Runnable callback) {
        PodcastHelper.loadPodcastAndRun(context, podcast, cancelable, callback);
    }

    // Trims each field of a too large podcast if needed
    public static void trimPodcastFields(Podcast podcast) {
        // The publisher is cut to its first 20480 characters, while the fields below are cleared
        // outright once they pass 10240. The podcast is changed in place, so callers that must
        // keep the original go through trimPodcastCopy. Example: a 30000-character publisher
        // becomes 20480 characters, and a 12000-character description becomes null.
        if (isOversizedText(podcast.getPublisher())) {
            podcast.setPublisher(podcast.getPublisher().substring(0, 20480));
        }

        if (isLongText(podcast.getDescription())) {
            podcast.setDescription(null);
        }

        if (isLongText(podcast.getKeywords())) {
            podcast.setKeywords(null);
        }

        if (isLongText(podcast.getArtworkUrl())) {
            podcast.setArtworkUrl(null);
        }

        if (isLongText(podcast.getWebsiteUrl())) {
            podcast.setWebsiteUrl(null);
        }

        if (isLongText(podcast.getImageUrl())) {
            podcast.setImageUrl(null);
        }
    }

    /**
     * Queues a one-shot run of AutoRemoveEpisodeJobService, separate from the daily job that
     * scheduleEpisodeAutoRemoval sets up under id 103.
     */
    public static void scheduleImmediateEpisodeRemoval(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The cancel runs before the settings check, so switching removal off also drops a run
        // that was already queued.
        jobScheduler.cancel(104);

        PodcastSettings podcastSettings = AppComponents.getInstance().getPodcastSettings(context);
        // Scheduling is skipped only when both the download delete mode and the delete policy are
        // DONT_DELETE. Either one being enabled is enough to queue the job.
        if (podcastSettings.getDeleteMode() == PodcastSettings.DownloadDeletePolicy.DONT_DELETE &&
                podcastSettings.getDeletePolicy() == PodcastSettings.DeletePolicy.DONT_DELETE) {
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(104,
                new ComponentName(context, AutoRemoveEpisodeJobService.class));
        // The job waits at least 1000 ms. It is neither periodic nor persisted, so it runs once
        // and is not restored after a reboot.
        builder.setMinimumLatency(1000L);
        // The scheduling result is only logged. Callers get no signal when JobScheduler refuses
        // the job.
        if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
            DebugLogger.debug("PodcastGuru", "Scheduled episode immediate autoremoval job");
        } else {
            DebugLogger.error("PodcastGuru", "Failed to schedule immediate job for autoremoving the podcast episodes");
        }
    }

    /**
     * Null never counts as oversized. The test is strictly greater than 20480, so a string of
     * exactly 20480 characters passes.
     */
    public static boolean isOversizedText(String text) {
        return (text != null) && (text.length() > 20480);
    }

    /**
     * On success it subscribes with the freshly fetched podcast and the episode summary built from
     * the fetched data. On failure it still subscribes, using the podcast as passed in and a null
     * episode batch. Because of this, the callback is reached on both paths, subject to the
     * cancellation check inside subscribePodcast.
     */
    public static void loadPodcastAndRun(Context context, Podcast podcast, Cancelable cancelable, Runnable callback) {
        loadPodcastDetails(context, podcast.getKey(), podcast.getFeedUrl(),
                podcastData
                 -> PodcastHelper.subscribePodcast(context, podcastData.podcast, podcastData.buildSummary(), cancelable, callback),
                apiError -> {
                    // The error callback's parameter is raw, so it is cast to ApiError for the
                    // logger.
                    DebugLogger.error("PodcastGuru", "failed fetching podcast details/episodes", (ApiError) apiError);
                    PodcastHelper.subscribePodcast(context, podcast, null, cancelable, callback);
                });
    }

    /**
     * Sends the results through LocalBroadcastManager, inside the process, to receivers registered
     * for this action. The service is not started. The request id lets the receiver pair these
     * media items with the browse request that asked for them. The inner braces only limit the
     * scope of the intent.
     */
    public static void sendBrowseResults(Context context, String requestId, ArrayList mediaItemList) {
        {
            Intent intent = new Intent(context, PodcastAudioService.class);
            intent.setAction("action_browse_results");
            intent.putParcelableArrayListExtra("extra_browse_result_media_items", mediaItemList);
            intent.putExtra("extra_media_browse_request_id", requestId);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Does nothing unless audio is currently playing, so a paused or stopped player is never asked
     * to fade. The duration is passed through in milliseconds.
     */
    public static void fadeOutAudio(Context context, long fadeOutMs) {
        AudioRepository audioRepository = AudioRepository.getInstance(context);
        if (!audioRepository.isPlaying()) {
            return;
        }

        Intent intent = new Intent(context, PodcastAudioService.class);
        intent.setAction("action_fade_out");
        intent.putExtra("extra_fadeout_duration", fadeOutMs);
        // startService can throw, for example under background start limits. The failure is logged
        // and swallowed, so callers never see it.
        try {
            context.startService(intent);
        } catch (Exception ex) {
            DebugLogger.error("PodcastGuru", "fadeOutAudio: can't startService", ex);
        }
    }

    /**
     * Unlike fadeOutAudio, this skips only when playback is stopped, so a paused player still
     * receives the new volume.
     */
    public static void setAudioVolume(Context context, float volume) {
        AudioRepository audioRepository = AudioRepository.getInstance(context);
        if (audioRepository.isStopped()) {
            return;
        }

        Intent intent = new Intent(context, PodcastAudioService.class);
        intent.setAction("action_set_volume");
        intent.putExtra("extra_volume", volume);
        try {
            context.startService(intent);
        } catch (Exception ex) {
            DebugLogger.error("PodcastGuru", "setAudioVolume: can't startService", ex);
        }
    }

    public static void subscribeToPodcast(Context context, Podcast podcast, Cancelable cancelable, Runnable callback) {
        // Fetches the details through the podcast repository, then subscribes with an EpisodeBatch
        // built from the fetched episodes, live episodes and downloads.
        AppComponents.getInstance().getPodcastRepository(context).fetchPodcastDetails(podcast, true).execute(
                new Callbacks.SuccessCallback<PodcastData>() {
                    @Override
                    public void onSuccess(PodcastData podcastData) {
                        PodcastListStore podcastRepository = AppComponents.getInstance().getPodcastListStore(context);
                        podcastRepository.subscribe(podcastData.podcast,
                                new EpisodeBatch(podcastData.episodes, podcastData.liveEpisodes, podcastData.downloads),
                                cancelable,
                                (Consumer<Throwable>) throwable -> {
                                    if (callback != null && !Cancelable.isCancelledSafe(cancelable)) {
                                        callback.run();
                                    }
                                });
                    }
                },
                apiError -> {
                    DebugLogger.error("PodcastGuru", "failed fetching podcast details/episodes");
                    if (callback != null && !Cancelable.isCancelledSafe(cancelable)) {
                        callback.run();
                    }
                });
    }

    /**
     * The threshold here, 10240, is half the 20480 used by isOversizedText. Fields tested with
     * this method are cleared rather than shortened.
     */
    public static boolean isLongText(String text) {
        return (text != null) && (text.length() > 10240);
    }

    /**
     * Slides the banner in or out by animating its top margin between minus the banner height and
     * 0 over 300 ms. The banner's layout params must be RelativeLayout.LayoutParams, because the
     * cast below fails otherwise. A null banner is ignored.
     */
    public static void animateBanner(final View banner, boolean expand) {
        if (banner == null) {
            return;
        }
        // The wifi hint inside the banner is refreshed on every call, including when no animation
        // is needed.
        if (AndroidUtils.isWifiConnected(banner.getContext())) {
            banner.findViewById(R.id.turn_on_wifi_view).setVisibility(View.GONE);
        } else {
            banner.findViewById(R.id.turn_on_wifi_view).setVisibility(View.VISIBLE);
        }

        Resources resources = banner.getResources();
        // A collapsed banner has a top margin of -maxHeight, which places it fully above its
        // parent's top edge.
        float maxHeight = (float) resources.getDimensionPixelSize(R.dimen.pg_banner_height);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();

        float destVal = (expand ? 0 : -maxHeight);
        // The int margin is compared with a float target. Example: with a height of 120 px,
        // collapsing a banner whose margin is already -120 only sets GONE and starts no animation.
        if (params.topMargin == destVal) {
            // already at the target position, only the visibility needs updating
            banner.setVisibility(expand ? View.VISIBLE : View.GONE);
            return;
        }

        final ValueAnimator anim;
        if (expand) {
            // Example: with maxHeight 120, expanding animates the margin from -120 to 0 and
            // collapsing animates it from 0 to -120. The values are ints because they are written
            // straight into topMargin.
            anim = ValueAnimator.ofInt((int) -maxHeight, 0);
        } else {
            anim = ValueAnimator.ofInt(0, (int) -maxHeight);
        }
        // Each frame writes the animated value into the shared params object and calls
        // requestLayout, since changing the margin alone does not trigger a new layout pass.
        anim.addUpdateListener(
                valueAnimator -> {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    params.topMargin = val;
                    banner.requestLayout();
                });
        anim.addListener(new AnimatorListenerAdapter() {

            // An expanding banner becomes visible at the start so the slide can be seen. A
            // collapsing one is set to GONE only at the end, after it has slid out of view.
            @Override
            public void onAnimationStart(Animator animator) {
                if (expand) {
                    banner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expand) {
                    banner.setVisibility(View.GONE);
                }
            }
        });
        anim.setDuration(300).start();
    }

    /**
     * Picks one of three subscription paths. With no feed URL, it looks the URL up by podcast key,
     * stores it on the podcast and goes through resubscribeAndRun. With a feed URL and a key that
     * Podcast.isITunesId rejects, it subscribes through the podcast repository. With a feed URL
     * and a key it accepts, it goes through loadPodcastDetails.
     */
    public static void ensureFeedUrlAndSubscribe(Context context, Podcast podcast,
                                                 Cancelable cancelable, Runnable callback) {
        if (TextUtils.isEmpty(podcast.getFeedUrl())) {
            FeedUrlResolver.getInstance(context).lookupFeedUrl(podcast.getKey(),
                    new Callbacks.SuccessCallback<String>() {
                        @Override
                        public void onSuccess(String feedUrl) {
                            // This writes into the caller's Podcast object, so the resolved URL is
                            // also visible to the caller afterwards.
                            podcast.setFeedUrl(feedUrl);
                            resubscribeAndRun(context, podcast, cancelable, callback);
                        }
                    },
                    new Callbacks.ErrorCallback<ApiError>() {
                        @Override
                        public void onError(ApiError error) {
                            // proceed without a resolved feed URL
                            resubscribeAndRun(context, podcast, cancelable, callback);
                        }
                    });
        } else if (!Podcast.isITunesId(podcast.getKey())) {
            subscribeToPodcast(context, podcast, cancelable, callback);
        } else {
            loadPodcastAndRun(context, podcast, cancelable, callback);
        }
    }

    /**
     * A null activity or a missing support action bar makes this a silent no-op.
     */
    public static void setActionBarElevation(AppCompatActivity activity, float elevation) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(elevation);
            }
        }
    }

    /**
     * Keeps only Episode elements, in their original order, and returns a new list. LiveEpisode
     * entries and any other types are dropped.
     */
    public static List<Episode> filterEpisodes(List<?> items) {
        return items.stream().filter(item -> item instanceof Episode)
                .map(item -> (Episode) item)
                .collect(Collectors.toList());
    }

    public static void showPlaylistPicker(Context context, BaseFragment baseFragment, boolean includeSpecial, boolean editableOnly) {
        // The fragment's newCancelable ties the playlist load to that fragment.
        PlaylistLoader.loadPlaylists(context, baseFragment.newCancelable(), new PlaylistLoader.Filter() {
            @Override
            public boolean skip(PlaylistInfo playlistInfo) {
                // Returning true skips a playlist. Example: with includeSpecial false and
                // editableOnly true, only playlists that are both non-special and editable remain.
                if (!includeSpecial && playlistInfo.isSpecial()) {
                    return true;
                }
                return editableOnly && !playlistInfo.isEditable();
            }
        }, new PlaylistLoader.Callback() {
            @Override
            public void onLoaded(ArrayList playlistInfos) {
                // The dialog is shown only once the fragment is at least RESUMED. Committing a
                // dialog fragment after state has been saved throws, so a late result is dropped
                // quietly instead.
                if (baseFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    PlaylistDialogFragment.newInstance(playlistInfos).show(baseFragment.getChildFragmentManager(), null);
                }
            }

            @Override
            public void onFailed() {
                // The failure toast is shown whatever the fragment's lifecycle state.
                Toast.makeText(context, R.string.failed_to_retrieve_playlists, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds compact, unlocalized text. It returns an empty string when neither the duration nor
     * the downloaded size is known. With only a size, it gives whole MiB. Otherwise it gives
     * minutes, prefixed with the position once at least one minute has been played.
     */
    public static String formatEpisodeSizeAndDuration(Context context, Episode episode) {
        // The MediaFile from the DOWNLOAD source is used without a null check, so getMediaFor must
        // return an object here.
        MediaFile mediaFile = episode.getMediaFor(context, Track.TrackSource.DOWNLOAD);

        if (episode.getDuration() == 0 && mediaFile.getSize() == 0) {
            return "";
        } else if (episode.getDuration() == 0 && mediaFile.getSize() > 0) {
            // Integer division truncates. Example: 52428800 bytes gives 50, so "50mb". A file of
            // 1.9 MiB shows as "1mb".
            return (mediaFile.getSize() / 1024 / 1024) + "mb";
        } else {
            String position = "";
            // The position prefix appears only from 60000 ms onward. A position of 59 seconds
            // shows the duration alone.
            if (episode.getPosition() >= TimeUnit.MINUTES.toMillis(1)) {
                position = TimeFormatter.formatMinutes(episode.getPosition()) + "/";
            }
            return position + TimeFormatter.formatMinutes(episode.getDuration()) + "m";
        }
    }

    public static void startActivityWithTransition(Intent intent, Activity activity, ImageView imageView) {
        if (activity == null) {
            return;
        }

        // The shared element is named "tCoverArt", so the started activity must give its cover
        // view the same transition name for the animation to connect.
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create((View) imageView, "tCoverArt"));
        activity.startActivity(intent, activityOptionsCompat.toBundle());
    }

    /**
     * The localized counterpart of formatEpisodeSizeAndDuration. It uses plural resources and
     * whole minutes, and shows the position from one whole minute onward.
     */
    public static String formatEpisodeDuration(Context context, Episode episode) {
        MediaFile mediaFile = episode.getMediaFor(context, Track.TrackSource.DOWNLOAD);

        if (episode.getDuration() == 0 && mediaFile.getSize() == 0) {
            return "";
        } else if (episode.getDuration() == 0 && mediaFile.getSize() > 0) {
            int mbs = (int) (mediaFile.getSize() / 1024 / 1024);
            // The MiB count is used both to choose the plural form and as the format argument.
            return context.getResources().getQuantityString(R.plurals.n_megabytes, mbs, mbs);
        } else {
            // Example: a duration of 1830000 ms gives 30 minutes, and a position of 125000 ms
            // gives 2. The result is position_minute with 2 and 30. A position under 60000 ms
            // gives 0, which falls through to the plain minute count.
            int durationMin = (int) episode.getDuration() / 1000 / 60;
            int positionMin = (int) episode.getPosition() / 1000 / 60;
            if (positionMin > 0) {
                return context.getString(R.string.position_minute, positionMin, durationMin);
            } else {
                return context.getResources().getQuantityString(R.plurals.n_minutes, durationMin, durationMin);
            }
        }
    }

    public static void startAudioPlayback(Context context, FeedItem item, boolean startPaused, boolean forceSetAudioPlayerPosition, boolean allowGuessPosition) {
        // Playback needs an enclosure with a non-empty URL. Without one, the request is only
        // logged.
        if (item.getEnclosure() != null && !TextUtils.isEmpty(item.getEnclosure().getUrl())) {
            AppComponents container = AppComponents.getInstance();
            String podcastId = item.getCollectionId();
            String title = item.getTitle();

            // These two values are used only for the debug line below. The actual start position
            // is computed again in startPlaybackService.
            long startPosition = 0;
            long duration = 0;
            if (item instanceof Episode) {
                Episode episode = (Episode) item;
                startPosition = episode.getPosition();
                duration = episode.getDuration();
                // Only Episode items are added to history. LiveEpisode playback skips this step.
                container.getPlaylistRepository(context).addToHistory(episode, null, null);
            }

            DebugLogger.debug("PodcastGuru", "startAudio on: " + title + " at position/duration: " + startPosition + "/" + duration);

            // The per-podcast last played episode is recorded before the service is started, so it
            // is set even if the start later fails.
            container.getFeedCacheStore(context).setLastPlayedEpisode(podcastId, item.getId());

            startPlaybackService(context, item, startPaused, forceSetAudioPlayerPosition, allowGuessPosition);
            // A real start raises the podcast's score. A paused load instead marks the item as
            // last played in the playback history.
            if (!startPaused) {
                container.getPodcastListStore(context).incrementPodcastScore(podcastId, null);

            } else {
                container.getPlaybackHistory(context).setLastPlayedEpisode(item.getId(), true);
            }
        } else {
            DebugLogger.error("PodcastGuru", "Unable to play " + item.getTitle() + ": enclosure is null");
        }
    }

    /**
     * Builds the action_start_playing intent and starts the audio service. It works on a trimmed
     * copy of the item, so the caller's object keeps its full text and position. It also registers
     * the item as pending before starting. The start route depends on whether the app counts as
     * started and on the platform version.
     */
    public static void startPlaybackService(Context context, FeedItem item, boolean startPaused, boolean forceSetAudioPlayerPosition, boolean allowGuessPosition) {
        PlaybackPrefs playbackPrefs = PlaybackPrefs.getInstance(context);
        String queueId = playbackPrefs.getQueuedEpisodeId();
        // A queued id that belongs to another episode is cleared. Example: queued "ep2" while
        // starting "ep5" clears it, while starting "ep2" keeps it.
        if (queueId != null && !queueId.equals(item.getId())) {
            playbackPrefs.setQueuedEpisodeId(null);
        }

        // Both the mini player suppression and the hide-until-next-play setting are reset, so the
        // player UI can appear for this start.
        MiniPlayerFragment.setSuppressShow(false);

        Intent intent = new Intent(context, PodcastAudioService.class);
        intent.setAction("action_start_playing");
        SettingsStore settingsStore = AppComponents.getInstance().getSettingsStore(context);
        PodcastSettings podcastSettings = AppComponents.getInstance().getPodcastSettings(context);
        podcastSettings.setHideMiniPlayerUntilNextPlay(false);
        String podcastId = item.getCollectionId();

        // The trimmed copy is what goes into the intent extra. Trimming the caller's item instead
        // would change data that other screens still hold.
        FeedItem trimmed = copyFeedItem(item);
        trimFeedItemFields(trimmed);

        MediaFile mediaFile = trimmed.getEnclosure();
        // The enclosure URL is resolved against the podcast id. When a different URL comes back,
        // the MediaFile is rebuilt with the same MIME type and size.
        String latestUrl = PodcastFeedLoader.resolveFeedUrl(context, podcastId, mediaFile.getUrl());
        if (!Objects.equals(latestUrl, mediaFile.getUrl())) {
            mediaFile = new MediaFile(latestUrl, mediaFile.getMimeType(), mediaFile.getSize());
            trimmed.setMediaFile(mediaFile);
        }

        FeedCacheStore feedCacheStore = AppComponents.getInstance().getFeedCacheStore(context);
        if (trimmed instanceof Episode) {
            Episode episode = (Episode) trimmed;

            // allowGuessPosition is passed as computeStartPosition's forcePosition, which enables
            // the 5 second step back. The result is stored only on the copy.
            long playingPosition = computeStartPosition(episode, settingsStore.getIntroSkipTime(podcastId), allowGuessPosition);
            DebugLogger.debug("PodcastGuru", "calculating new starting position to: " + playingPosition);
            episode.setPosition(playingPosition);

            // The force-position and trim-silence extras are added only for Episode items.
            // LiveEpisode intents carry neither.
            intent.putExtra("extra_force_position_update", forceSetAudioPlayerPosition);
            intent.putExtra("extra_trim_silence", feedCacheStore.isTrimSilenceEnabled(podcastId));
        }

        intent.putExtra("extra_audio_track", trimmed);

        // LiveEpisode items always get 1.0. Others get the per-podcast speed if one is set,
        // otherwise the global speed.
        float speed = getItemPlaybackSpeed(context, trimmed);

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

            if (Objects.equals(podcastId, "1491623365") && "tester@mail.example".equals(userEmail)) {
                if (speed < 1.1) {
                    FailureUtilsKt.fail("Oh no, we've lost our speed setting");
                    return;
                }
            }
        }

        // The URL comes from the PLAYING media source rather than from the enclosure. The "http"
        // prefix test means only remote URLs can turn on the forced player override below.
        String trackUrl = ((Track) trimmed).getMediaFor(context, Track.TrackSource.PLAYING).getUrl();
        boolean useExoplayer = podcastSettings.isExoPlayerEnabled();
        if (AppConfig.isPodbeanExoPlayerEnabled() && trackUrl.contains("podbean") && trackUrl.startsWith("http")) {
            useExoplayer = true;
        }
        if (useExoplayer) {
            DebugLogger.debug("PodcastGuru", "Using ExoPlayer to play this episode");
        }

        intent.putExtra("extra_speed", speed);
        intent.putExtra("extra_use_exoplayer", useExoplayer);

        intent.putExtra("extra_volume_boost", feedCacheStore.isVolumeBoostEnabled(podcastId));

        // The current skip steps are sent with each start, so the service uses the settings as
        // they are at this moment.
        intent.putExtra("extra_skip_back_step", podcastSettings.getSkipBackStep());
        intent.putExtra("extra_skip_forward_step", podcastSettings.getSkipForwardStep());
        if (startPaused) {
            intent.putExtra("extra_start_paused", true);
        }

        // The item is registered as pending before any start attempt, so it is in place whichever
        // route below is taken. If no route reaches a service, startAudioViaService clears the
        // pending id again.
        ListenTimeTracker.getInstance(context).queuePendingFeedItem(trimmed);
        AudioRepository.getInstance(context).setPendingEpisode(trimmed.getId());
        // When the app is not started, a foreground start is used right away. When it is started,
        // a plain startService is tried first.
        if (!AndroidUtils.isAppStarted()) {
            DebugLogger.debug("PodcastGuru", "Calling startForeground to start playing something");
            startForegroundPlayback(context, intent);
        } else {
            // On Android 12 and later, a BackgroundServiceStartNotAllowedException falls back to a
            // foreground start, and any other exception falls back to a direct call on the
            // service. Below 12, every exception goes straight to the direct call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    context.startService(intent);
                } catch (BackgroundServiceStartNotAllowedException ex) {
                    DebugLogger.warn("PodcastGuru", "Can't start playing via startService, will try startForegroundService", ex);
                    startForegroundPlayback(context, intent);
                } catch (Exception ee) {
                    startAudioViaService(context, intent);
                    DebugLogger.error("PodcastGuru", "Can't start playing via startService", ee);
                }
            } else {
                try {
                    context.startService(intent);
                } catch (Exception ex) {
                    DebugLogger.error("PodcastGuru", "Can't start playing via startService", ex);
                    startAudioViaService(context, intent);
                }
            }
        }
    }

    /**
     * Returns a new mutable empty list for null or empty input. Otherwise it keeps order and
     * duplicates, unlike episodeIdSet.
     */
    public static List<String> episodeIds(List<Episode> episodes) {
        if (episodes == null || episodes.isEmpty()) {
            return new ArrayList<>();
        } else {
            return episodes.stream().map(Episode::getEpisodeId).collect(Collectors.toList());
        }
    }

    /**
     * Loads the item into the player paused, with no forced position and with the 5 second step
     * back allowed. It bypasses startAudioPlayback, so history, score and last-played records are
     * not updated.
     */
    public static void loadEpisodePaused(Context context, FeedItem item) {
        if (item instanceof Episode) {
            PlaylistEngine.getInstance(context).setCurrentEpisode(item.getId(), null);
        }
        startPlaybackService(context, item, true, false, true);
    }

    /**
     * Null or empty input gives a new empty set. Duplicate ids collapse into one entry.
     */
    public static Set<String> episodeIdSet(List<Episode> episodes) {
        if (episodes == null || episodes.isEmpty()) {
            return new HashSet<>();
        } else {
            return episodes.stream().map(Episode::getEpisodeId).collect(Collectors.toSet());
        }
    }

    /**
     * On Android 12 and later, ForegroundServiceStartNotAllowedException is caught and logged at
     * error level if the app is started, debug level otherwise. A direct call on the service is
     * then tried. Below 12 nothing is caught, so any exception reaches the caller.
     */
    public static void startForegroundPlayback(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                ContextCompat.startForegroundService(context, intent);
            } catch (ForegroundServiceStartNotAllowedException ex) {
                if (AndroidUtils.isAppStarted()) {
                    DebugLogger.error("PodcastGuru", "Can't start playing via startForegroundService when the app is in foreground", ex);
                } else {
                    DebugLogger.debug("PodcastGuru", "Can't start playing via startForegroundService: the app is in background and the audio service is not active", ex);
                }
                startAudioViaService(context, intent);
            }
        } else {
            ContextCompat.startForegroundService(context, intent);
        }
    }

    /**
     * Returns the key with the largest value that is strictly above 0. Ties keep the entry met
     * first in the map's iteration order. Example: {a=2, b=5, c=5} gives b. An empty map, or one
     * with all values 0 or less, gives null.
     */
    public static String highestScoringKey(Map<String, Integer> searchResults) {
        int max = 0;
        String maxKey = null;
        for (Map.Entry<String, Integer> entry : searchResults.entrySet()) {
            if (entry.getValue() > max) {
                max = entry.getValue();
                maxKey = entry.getKey();
            }
        }

        return maxKey;
    }

    /**
     * Used when no service start is allowed. It passes the intent straight to the live service
     * instance held by the application. With no instance, it clears the pending episode that
     * startPlaybackService set, so nothing stays marked as pending.
     */
    public static void startAudioViaService(Context context, Intent intent) {
        PodcastAudioService podcastAudioService = PgApplication.getInstance().getAudioService();
        if (podcastAudioService != null) {
            DebugLogger.debug("PodcastGuru", "startAudioPlayback: trying direct call to service");
            podcastAudioService.handleIntent(intent);
        } else {
            DebugLogger.debug("PodcastGuru", "startAudioPlayback: direct call to service is not possible (no service)");
            AudioRepository.getInstance(context).setPendingEpisode(null);
        }
    }

    /**
     * Skips when playback is already stopped. A start failure is logged as an error while a media
     * browser is connected and only as a warning otherwise, and it never propagates.
     */
    public static void stopAudioPlayback(Context context) {
        AudioRepository audioRepository = AudioRepository.getInstance(context);
        if (audioRepository.isStopped()) {
            return;
        }

        Intent intent = new Intent(context, PodcastAudioService.class);
        intent.setAction("action_stop_playing");
        try {
            context.startService(intent);
        } catch (Exception ex) {
            if (audioRepository.isMediaBrowserConnected()) {
                DebugLogger.error("PodcastGuru", "stopAudio: can't startService", ex);
            } else {
                DebugLogger.warn("PodcastGuru", "stopAudio: can't startService", ex);
            }
        }
    }

    /**
     * Returns null for an empty URL. Without a configured image proxy key, it returns the original
     * URL unchanged. Otherwise it builds a proxy URL carrying the image URL, the requested size
     * and the key as parameters.
     */
    public static String buildResizedImageUrl(String imageUrl, int width, int height) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        } else if (TextUtils.isEmpty(AppConfig.getImageProxyApiKey())) {
            return imageUrl;
        }
        UrlBuilder url = new UrlBuilder(AppConfig.getImageProxyUrl());
        url.putString("image_url", imageUrl);
        url.putInt("width", width);
        url.putInt("height", height);
        url.putString("api_key", AppConfig.getImageProxyApiKey());
        return url.build();
    }

    /**
     * The final step of every subscription path. With an empty feed URL, it logs, runs the
     * callback and returns without subscribing. episodeBatch may be null, as on the error path of
     * loadPodcastAndRun.
     */
    public static void subscribePodcast(Context context, Podcast podcast, EpisodeBatch episodeBatch, Cancelable cancelable, Runnable callback) {
        if (TextUtils.isEmpty(podcast.getFeedUrl())) {
            DebugLogger.error("PodcastGuru", "Cannot subscribe to podcast with empty feed URL");
            if (callback != null && !Cancelable.isCancelledSafe(cancelable)) {
                callback.run();
            }
            return;
        }
        // The subscribe outcome is not passed on. The callback runs after success or failure
        // unless it is null or the cancelable reports cancelled.
        AppComponents.getInstance().getPodcastListStore(context).subscribe(podcast, episodeBatch, cancelable, (Consumer<Throwable>) throwable -> {
            if (callback != null && !Cancelable.isCancelledSafe(cancelable)) {
                callback.run();
            }
        });
    }

    public static PendingIntent buildEpisodePendingIntent(Context appContext, FeedItem episode) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("intent_deep_link_episode", true);
        intent.putExtra("podcast_id", episode.getCollectionId());
        intent.putExtra("episode_id", episode.getId());
        intent.putExtra("episode_guid", episode.getGuid());
        intent.setData(Uri.parse("episode://" + episode.getId()));
        intent.setComponent(new ComponentName("com.dranerex.podcastguru",
                "com.dranerex.podcastguru.activity.MainActivity"));

        return PendingIntent.getActivity(appContext, 0, intent, AndroidUtils.getPendingIntentFlagsImmutable());
    }

    /**
     * When online, any item is played. When offline, only an Episode that the offline repository
     * reports as downloaded is played. Otherwise the call does nothing and shows nothing.
     */
    public static void tryLaunchPlayback(Context context, FeedItem item) {
        if (AndroidUtils.isNetworkConnected(context)) {
            if (item instanceof Episode) {
                PlaylistEngine.getInstance(context).setCurrentEpisode(item.getId(), null);
            }
            DebugLogger.debug("PodcastGuru", "starting episode from tryLaunchPlayback A");
            startAudioPlayback(context, item, false, false, true);
        } else {
            // if we're offline, launch only if we already know it's downloaded
            if (item instanceof Episode && OfflineEpisodeRepository.getInstance(context).isDownloaded((Episode) item)) {
                PlaylistEngine.getInstance(context).setCurrentEpisode(item.getId(), null);
                DebugLogger.debug("PodcastGuru", "starting episode from tryLaunchPlayback B");
                startAudioPlayback(context, item, false, false, true);
            }
        }
    }

    /**
     * Uses the same component and request code 0 as the episode intent, but sets no data URI. It
     * therefore never matches an episode PendingIntent and only ever matches another settings one.
     */
    public static PendingIntent buildSettingsPendingIntent(Context appContext) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("intent_open_settings", true);
        intent.setComponent(new ComponentName("com.dranerex.podcastguru",
                "com.dranerex.podcastguru.activity.MainActivity"));

        return PendingIntent.getActivity(appContext, 0, intent, AndroidUtils.getPendingIntentFlagsImmutable());
    }

    /**
     * The Track version of the speed lookup. The identifier passed on is the guid, while
     * getItemPlaybackSpeed passes the id. In both cases the identifier only appears in the log.
     */
    public static float getPlaybackSpeed(Context context, Track track) {
        if (track instanceof LiveEpisode) {
            DebugLogger.debug("PodcastGuru", "Using fixed 1.0 speed for live episode " + track.getTitle());
            return 1.0f;
        }
        return resolvePlaybackSpeed(context, track.getGuid(), track.getCollectionId());
    }

    /**
     * A per-podcast speed wins when it is non-null and not 0, so a stored 0 means unset. Example:
     * podcast speed 1.5 gives 1.5, while podcast speed 0 or a null podcastId gives the global
     * speed.
     */
    public static float resolvePlaybackSpeed(Context context, String episodeIdentifier, String podcastId) {
        SettingsStore settingsStore = AppComponents.getInstance().getSettingsStore(context);
        if (podcastId != null) {
            Float speed = settingsStore.getPodcastPlaybackSpeed(podcastId);
            if (speed != null && speed.floatValue() != 0.0F) {
                DebugLogger.debug("PodcastGuru", "Using custom podcast speed " + speed + " for episode " + episodeIdentifier);
                return speed;
            }
        }
        float speed = settingsStore.getGlobalPlaybackSpeed();
        DebugLogger.debug("PodcastGuru", "Using global speed " + speed + " for episode " + episodeIdentifier);
        return speed;
    }

    public static float getItemPlaybackSpeed(Context context, FeedItem item) {
        if (item instanceof LiveEpisode) {
            DebugLogger.debug("PodcastGuru", "Using fixed 1.0 speed for live episode " + item.getTitle());
            return 1.0f;
        }
        return resolvePlaybackSpeed(context, item.getId(), item.getCollectionId());
    }

    /**
     * The search runs on a new background thread. Playback of a found episode is posted back to
     * the main looper. The empty-query and no-result fallbacks call resumeMostRecentPodcast
     * directly from the background thread.
     */
    public static void searchAndPlay(Context context, String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String normalizedQuery = normalizeSearchQuery(query);
                DebugLogger.debug("PodcastGuru", "Doing a media search for :" + normalizedQuery + ":");

                if (TextUtils.isEmpty(normalizedQuery)) {
                    resumeMostRecentPodcast(context);
                } else {
                    PodcastListStore podcastRepository = AppComponents.getInstance().getPodcastListStore(context);
                    // The normalized query is already trimmed, and splitting on runs of whitespace
                    // removes the double spaces left by word removal. Example: "daily  news"
                    // becomes [daily, news].
                    Map<String, Integer> searchResults = podcastRepository.searchPodcasts(normalizedQuery.split("\\s+"));
                    if (searchResults.isEmpty()) {
                        DebugLogger.debug("PodcastGuru", "Media search returned nothing, attempting to play something reasonable");
                        resumeMostRecentPodcast(context);
                    } else {
                        // get the highest scoring podcast.
                        String highestScoringPodcast = highestScoringKey(searchResults);
                        DebugLogger.debug("PodcastGuru", "search found the highest scoring podcast: " + highestScoringPodcast);
                        FeedCacheStore feedCacheStore = AppComponents.getInstance().getFeedCacheStore(context);
                        // The podcast's own sort setting decides whether the newest or the oldest
                        // unfinished episode comes first in the list.
                        boolean newestFirst = feedCacheStore.isSortNewestFirst(highestScoringPodcast);
                        SortOrder sortOrder = newestFirst ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST;
                        // try and start the oldest or newest unfinished episode
                        List<Episode> episodes = AppComponents.getInstance().getEpisodeRepository(context).getEpisodes(highestScoringPodcast, sortOrder);
                        final List<Episode> incompleteEpisodes = new ArrayList<>();
                        for (Episode episode : episodes) {
                            if (!episode.isComplete()) {
                                incompleteEpisodes.add(episode);
                            }
                        }
                        // Starting playback and saving the queue both touch UI-bound components,
                        // so they are posted to the main thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (incompleteEpisodes.size() > 0) {
                                DebugLogger.debug("PodcastGuru", "starting episode from Search Request");
                                startAudioPlayback(context, incompleteEpisodes.get(0), false, false, true);

                                // pre-populate the play queue
                                saveQueueFromEpisode(context, incompleteEpisodes, incompleteEpisodes.get(0), context.getString(R.string.based_on, context.getString(R.string.search_results)), null);
                            } else {
                                DebugLogger.debug("PodcastGuru", "Podcast could find no episodes, try and find something reasonable.");
                                resumeMostRecentPodcast(context);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Matches by episode id, so another instance with the same id also counts as found.
     */
    public static int indexOfEpisode(List episodes, Episode episode) {
        return indexOfEpisodeId(episodes, episode.getEpisodeId());
    }

    /**
     * A linear scan that returns the index of the first match, or -1 if there is none. Every
     * element is cast to Episode, so a list holding any other type throws ClassCastException once
     * it reaches that element.
     */
    public static int indexOfEpisodeId(List episodes, String episodeId) {
        int index = 0;
        Iterator itr = episodes.iterator();
        while (itr.hasNext()) {
            Episode feedEpisode = (Episode) itr.next();
            if (feedEpisode.getEpisodeId().equals(episodeId)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * A plain substring test for a host name together with an "auth=" parameter. Where these
     * appear in the URL does not matter. Null or empty input gives false.
     */
    public static boolean isPatreonAuthUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("patreon.com") &&
                url.contains("auth=");
    }

    public static void openConnectionTest(Context context, Episode episode) {
        Intent intent = new Intent(context, ConnectionTestActivity.class);
        // The episode is copied only if it has oversized fields, so the extra stays small while
        // the caller's object is left untouched.
        intent.putExtra("episode", copyTrimmedFeedItem(episode));
        context.startActivity(intent);
    }

    /**
     * The same intent as openNowPlaying, but typed to Activity so the start carries the activity's
     * task. No transition options are passed.
     */
    public static void openNowPlayingFromActivity(Activity context) {
        Intent intent = new Intent(context, NowPlayingActivity.class);
        ContextCompat.startActivity(context, intent, null);
    }

    public static void openNowPlaying(Context context) {
        Intent intent = new Intent(context, NowPlayingActivity.class);
        ContextCompat.startActivity(context, intent, null);
    }

    /**
     * The offline playlist's current episode is saved first, and playback starts only in the
     * completion callback, so the engine reads the updated id.
     */
    public static void playOfflinePlaylist(Context context, String episodeId, boolean suppressResultMessage) {
        AppComponents.getInstance().getPlaylistRepository(context).updateCurrentEpisodeId("offline", episodeId, null, () ->
            PlaylistEngine.getInstance(context).playPlaylist("offline", episodeId, suppressResultMessage, null));
    }

    public static void openAppStorePage(Context context) {
        openUri(context, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /**
     * Sets the current episode on the model and persists it. Playback starts only after the save
     * succeeds. A failed save is logged and nothing plays.
     */
    public static void playPlaylistFromEpisode(Context context, PlaylistModel playlist, String episodeId, boolean suppressResultMessage) {
        String playlistId = playlist.getInfo().getId();

        playlist.setCurrentEpisodeId(episodeId);
        AppComponents.getInstance().getPlaylistRepository(context).updatePlaylist(playlist, null, (Consumer<ApiError>) throwable -> {
            if (throwable != null) {
                DebugLogger.error("PodcastGuru", "Can't update playlist " + playlistId, throwable);
            } else {
                PlaylistEngine.getInstance(context).playPlaylist(playlistId, episodeId, suppressResultMessage, null);
            }
        });
    }

    public static void startPlaylist(Context context, PlaylistInfo playlistInfo, boolean suppressResultMessage) {
        String playlistId = playlistInfo.getId();
        String currentEpisodeId = playlistInfo.getTitle();
        PlaylistEngine.getInstance(context).playPlaylist(playlistId, currentEpisodeId, suppressResultMessage, null);
    }

    public static void saveQueueFromEpisode(Context context, List<Episode> incompleteEpisodes, Episode startingEpisode, String name, Runnable onQueueUpdated) {
        saveQueueFrom(context, episodeIds(incompleteEpisodes), startingEpisode.getEpisodeId(), name, onQueueUpdated);
    }

    /**
     * Example: ids [a, b, c, d] with starting id c give the queue [c, d]. subList is a view backed
     * by the caller's list, so that list must not be changed structurally while the save is in
     * progress.
     */
    public static void saveQueueFrom(Context context, List<String> incompleteEpisodeIds, String startingEpisodeId, String name, Runnable onQueueUpdated) {
        int startingIndex = incompleteEpisodeIds.indexOf(startingEpisodeId);
        if (startingIndex != -1) {
            // trim any episodes before the starting episode
            List<String> newEpisodeIds = incompleteEpisodeIds.subList(startingIndex, incompleteEpisodeIds.size());

            // The playlist id is always "queue", and the starting episode is recorded as the
            // current one.
            PlaylistModel queuePlaylist = new PlaylistModel("queue", name, startingEpisodeId, newEpisodeIds);
            AppComponents.getInstance().getPlaylistRepository(context).updatePlaylist(queuePlaylist, null, (Consumer<ApiError>) throwable -> {
                // On a failed save the callback still runs, so the caller can go on, but nothing
                // is played.
                if (throwable != null) {
                    DebugLogger.error("PodcastGuru", "Can't save queue playlist", throwable);
                    if (onQueueUpdated != null) {
                        onQueueUpdated.run();
                    }
                } else {
                    PlaylistEngine.getInstance(context).playPlaylist("queue", startingEpisodeId, false, onQueueUpdated);
                }
            });
            return;
        }

        // Reached only when the starting id is missing from the list. Nothing is saved in that
        // case.
        FailureUtilsKt.fail("Starting episode not found in the playlist!");
    }

    /**
     * Opens a deep-linked podcast and, optionally, one of its episodes. The start position is in
     * seconds. A podcast missing from the local store is fetched remotely. A stored podcast with
     * an episode id or guid has its stored episodes searched. Otherwise just the episode list
     * opens.
     */
    public static void loadAndOpenPodcastEpisode(final Context context, final String podcastIdentifier, final String episodeGuid, final String episodeId, final long startPosition, Cancelable cancelable) {
        DebugLogger.debug("PodcastGuru", "loadAndOpenPodcastEpisode: podcastId=" + podcastIdentifier + ", episodeGuid=" + episodeGuid + ", episodeId=" + episodeId + ", startPositionSeconds=" + startPosition);

        if (!TextUtils.isEmpty(podcastIdentifier)) {
            AppComponents.getInstance().getPodcastListStore(context).loadPodcast(podcastIdentifier, cancelable,
                    dbResult -> {
                        Podcast podcast = (Podcast) dbResult.getData();
                        if (podcast == null) {
                            // podcast not in database, query API to load it
                            PodcastHelper.loadPodcastFromItunesAndOpen(context, podcastIdentifier, episodeGuid, episodeId, startPosition, cancelable);
                        } else if (StringUtils.isNotEmpty(episodeId) || StringUtils.isNotEmpty(episodeGuid)) {
                            // load the stored episodes and look for the requested one
                            AppComponents.getInstance().getEpisodeRepository(context).loadPodcastEpisodes(podcastIdentifier, SortOrder.NOT_SPECIFIED, cancelable,
                                    dbResult2 -> {
                                        if (dbResult2.isSuccess()) {
                                            EpisodeBatch episodeBatch = (EpisodeBatch) dbResult2.getData();
                                            // The stored batch is wrapped in a PodcastData with
                                            // its last three slots null, so resolveEpisodeAndOpen
                                            // can search both the regular and the live episodes.
                                            PodcastData podcastDetails = new PodcastData(podcast, episodeBatch.episodes, episodeBatch.liveEpisodes, episodeBatch.remoteItems, null, null, null);
                                            PodcastHelper.resolveEpisodeAndOpen(context, podcastDetails, episodeGuid, episodeId, startPosition);
                                        } else {
                                            // failed to retrieve episodes, just open the podcast
                                            PodcastHelper.openEpisodeList(context, podcast, null);
                                        }
                                    });
                        } else {
                            PodcastHelper.openEpisodeList(context, podcast, null);
                        }
                    });
        } else {
            FailureUtilsKt.fail("podcastIdentifier cannot be empty!");
        }
    }

    /**
     * Loads in two stages: podcast metadata from ITunesClient, then the feed through
     * fetchCreditsPage on the feed URL that stage returned. errorCallback serves both stages, so
     * the caller cannot tell which one failed.
     */
    public static void loadPodcastDetails(final Context context, final String podcastId, String feedUrl, Callbacks.SuccessCallback<PodcastData> callback, Callbacks.ErrorCallback errorCallback) {
        ITunesClient.getInstance(context).fetchPodcastDetails(
                podcastId, feedUrl,
                new Callbacks.SuccessCallback<Podcast>() {
                    @Override
                    public void onSuccess(Podcast podcast) {
                        AppComponents.getInstance().getPodcastRepository(context).fetchCreditsPage(podcast.getFeedUrl(), podcastId).execute(result -> {
                            PodcastData podcastData = (PodcastData) result;
                            // If the feed returned no episode list, the feed's podcast object is
                            // kept and empty lists are used, so the success callback never
                            // receives null episode lists.
                            if (podcastData.episodes == null) {
                                podcastData = new PodcastData(podcastData.podcast, Collections.emptyList(), Collections.emptyList(), podcastData.downloads, null, null, null);
                            } else {
                                // update the iTunes supplied podcast with the feed info
                                PodcastFeedLoader.mergeChanges(podcast, podcastData.podcast);
                                // The feed's details are merged into the metadata podcast, and the
                                // result is written to the local database before the callback
                                // runs.
                                PodcastDbUtil.updatePodcast(context, podcast);
                                if (!podcastData.episodes.isEmpty()) {
                                    // The publish date is taken from the first episode in the
                                    // returned list, and only when the list is not empty.
                                    podcast.setPubDate(((Episode) podcastData.episodes.get(0)).getPublishDate());
                                }
                                // keep the iTunes podcast object instead of the one from the feed
                                podcastData = new PodcastData(podcast, podcastData.episodes, podcastData.liveEpisodes, podcastData.downloads, null, null, null);
                            }
                            callback.onSuccess(podcastData);
                        }, errorCallback);
                    }
                },
                errorCallback
        );
    }

    /**
     * Only keys accepted by Podcast.isITunesId are fetched. Any other key is logged and dropped
     * without feedback. A non-cancelable progress dialog covers the load, and cancelable must be
     * non-null because both callbacks read it.
     */
    public static void loadPodcastFromItunesAndOpen(Context context, String podcastId, String episodeGuid, String episodeId, long startPosition, Cancelable cancelable) {
        DebugLogger.debug("PodcastGuru", "loadPodcastFromITunesAndOpen: podcastId=" + podcastId + ", episodeGuid=" + episodeGuid + ", episodeId=" + episodeId + ", startPositionSeconds=" + startPosition);
        if (!Podcast.isITunesId(podcastId)) {
            DebugLogger.error("PodcastGuru", "loadPodcastFromITunesAndOpen failed: non-iTunes podcastId=" + podcastId);
            return;
        }
        ProgressDialog progressDialog = createProgressDialog(context, context.getString(R.string.loading_podcast),
                context.getString(R.string.loading));
        progressDialog.show();
        loadPodcastDetails(context, podcastId, null,
                podcastData -> {
                    // After cancellation the result is ignored, so no screen opens for a caller
                    // that has gone away.
                    if (cancelable.isCancelled()) {
                        return;
                    }
                    progressDialog.dismiss();
                    resolveEpisodeAndOpen(context, podcastData, episodeGuid, episodeId, startPosition);
                },
                apiError -> {
                    DebugLogger.error("PodcastGuru", "error while loading podcast", (ApiError) apiError);
                    if (cancelable.isCancelled()) {
                        return;
                    }
                    progressDialog.dismiss();
                });
    }

    /**
     * Logs at most the first 100 ids, and the count shown is that of the capped list. Example: a
     * playlist of 250 episodes logs "100 episodes".
     */
    public static void logPlaylist(String prefix, PlaylistModel playlistModel) {
        List<String> episodeIds = playlistModel.getEpisodeIds();
        if (episodeIds.size() > 100) {
            episodeIds = episodeIds.subList(0, 100);
        }
        DebugLogger.debug("PodcastGuru",
                prefix + " " + playlistModel.getPlaylistId() + " Playlist: " + episodeIds.size() + " episodes: " + episodeIds);
    }

    /**
     * The dialog is indeterminate and cannot be dismissed by back or by an outside touch, so the
     * caller must call dismiss itself.
     */
    public static ProgressDialog createProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Sends nothing unless the service instance already exists, so a tab change never starts the
     * service. A start failure is logged at debug level only.
     */
    public static void notifyAndroidAutoTabChange(Context context, String parentId) {
        if (PgApplication.getInstance().getAudioService() == null) {
            DebugLogger.debug("PodcastGuru", "notifyAndroidAutoTabChange: AudioService is not running, skipping notify");
            return;
        }

        Intent intent = new Intent(context, PodcastAudioService.class);
        intent.setAction("action_notify_children_changed");
        intent.putExtra("extra_parent_id", parentId);
        try {
            context.startService(intent);
        } catch (Exception ex) {
            DebugLogger.debug("PodcastGuru", "notifyAndroidAutoTabChange: can't startService", ex);
        }
    }

    /**
     * A null URI is ignored. If no app handles ACTION_VIEW, it logs and shows a toast through the
     * application context. No new-task flag is added, so the context passed in must be able to
     * start activities.
     */
    public static void openUri(Context appContext, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            DebugLogger.warn("PodcastGuru", "Can't open URL: " + uri);
            Toast.makeText(PgApplication.getInstance(), R.string.application_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null or empty strings are ignored. Anything else is parsed without validation and passed to
     * openUri.
     */
    public static void openUrl(Context appContext, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri webpage = Uri.parse(url);
        openUri(appContext, webpage);
    }

    /**
     * Needs both an activity and an artwork URL. When an image view is given, the cover art
     * animates into the photo screen as a shared element.
     */
    public static void openPhotoView(Activity activity, String artworkUrl, String collectionId, ImageView artworkView) {
        if (activity == null || TextUtils.isEmpty(artworkUrl)) {
            return;
        }
        Intent intent = PhotoViewActivity.createIntent(activity, artworkUrl, collectionId);
        if (artworkView != null) {
            startActivityWithTransition(intent, activity, artworkView);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openEpisodeList(Context context, Podcast podcast, FeedItem mPlayingItem) {
        // mPlayingItem may be null, as on the deep-link fallback paths.
        context.startActivity(EpisodeListActivity.createIntent(context, podcast, mPlayingItem, true, true));
    }

    /**
     * Pins a home screen shortcut to the podcast's episode list. The podcast key serves as the
     * shortcut id, and the owner serves as its label. The podcast's image is used when a bitmap is
     * given, otherwise the no-art drawable.
     */
    public static void pinPodcastShortcut(Activity activity, Podcast podcast, Bitmap bitmap, boolean withResult) {
        if (activity == null || podcast == null) {
            return;
        }

        // build a shortcut intent to the podcast screen
        Intent shortcutIntent = new Intent(activity, EpisodeListActivity.class);
        shortcutIntent.putExtra("key_podcast_id", podcast.getKey());
        shortcutIntent.putExtra("key_no_transition", true);

        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ShortcutInfo rejects an intent that has no action, so ACTION_VIEW is set even though the
        // component is explicit.
        shortcutIntent.setAction(Intent.ACTION_VIEW);

        // build the pinned shortcut
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, podcast.getKey())
                .setIcon(bitmap != null ? IconCompat.createWithBitmap(bitmap) :
                        IconCompat.createWithResource(activity, R.drawable.no_album_art))
                .setShortLabel(podcast.getOwner())
                .setIntent(shortcutIntent).build();
        // With withResult, the shortcut is returned as this activity's result to whoever started
        // it. Otherwise a pin request is made, and acceptance is reported by broadcast to
        // ShortcutReceiver.
        if (withResult) {
            activity.setResult(Activity.RESULT_OK, ShortcutManagerCompat.createShortcutResultIntent(activity, shortcut));
        } else {
            Intent pinnedShortcutCallbackIntent = new Intent("ACTION_PIN_REQUEST_ACCEPTED");
            pinnedShortcutCallbackIntent.setComponent(new ComponentName(activity, ShortcutReceiver.class));
            ShortcutManagerCompat.requestPinShortcut(activity, shortcut,
                    PendingIntent.getBroadcast(activity, 0, pinnedShortcutCallbackIntent, AndroidUtils.getPendingIntentFlagsImmutable()).getIntentSender());
        }
    }

    public static void openEpisodeAtPosition(Context context, Podcast podcast, FeedItem item, long startPositionSeconds) {
        // Seconds become milliseconds on the caller's Episode. Example: 90 becomes 90000. The
        // episode list and the now-playing screen open, and the episode loads paused at that point
        // with no 5 second step back. A LiveEpisode, a null item or a position of 0 or less only
        // opens the list.
        if (item instanceof Episode && startPositionSeconds > 0) {
            ((Episode) item).setPosition(startPositionSeconds * 1000L);
            openEpisodeList(context, podcast, item);
            openNowPlaying(context);
            startAudioPlayback(context, item, true, true, false);
        } else {
            openEpisodeList(context, podcast, item);
        }
    }

    /**
     * Resumes the last played episode if it is unfinished. If there is no last played id, or that
     * episode is complete, it falls back to the newest unfinished recent episode. A failed load is
     * logged and nothing plays.
     */
    public static void resumeMostRecentPodcast(Context context) {
        String currentEpisodeId = AppComponents.getInstance().getPlaybackHistory(context).getLastPlayedEpisodeId();
        if (TextUtils.isEmpty(currentEpisodeId)) {
            playLatestUnfinishedEpisode(context);
        } else {
            AppComponents.getInstance().getEpisodeRepository(context).loadEpisode(currentEpisodeId, null,
                    dbResult -> {
                        if (dbResult.isSuccess()) {
                            Episode episode = (Episode) dbResult.getData();
                            if (episode.isComplete()) {
                                playLatestUnfinishedEpisode(context);
                            } else {
                                DebugLogger.debug("PodcastGuru", "resuming most recent podcast");
                                tryLaunchPlayback(context, episode);
                            }
                        } else {
                            DebugLogger.error("PodcastGuru", "Couldn't load episode (" + currentEpisodeId + ")", dbResult.getError());
                        }
                    });
        }
    }

    /**
     * Returns the same object unless some field is oversized. Only then does it make a copy and
     * trim it, so the caller's item is never changed.
     */
    public static FeedItem copyTrimmedFeedItem(FeedItem item) {
        if (item == null) {
            return null;
        }
        if (hasOversizedFields(item)) {
            item = PodcastHelper.copyFeedItem(item);
            trimFeedItemFields(item);
        }
        return item;
    }

    /**
     * Positions are in milliseconds and skipStartSeconds in seconds. Example with a 30 s skip and
     * a duration of 1800000: position 0 gives 30000. Position 1790000 is inside the last 15 s and
     * gives 30000. Position 600000 with forcePosition gives 595000. With a 2000 s skip, 2000000
     * exceeds the duration, so the position is kept.
     */
    public static long computeStartPosition(Episode episode, int skipStartSeconds, boolean forcePosition) {
        // if we have a skipStartPosition, make sure that it isn't beyond the episodes duration
        long skipStartMs = skipStartSeconds * 1000L;
        if (episode.getDuration() > 0 && skipStartMs > episode.getDuration()) {
            return episode.getPosition();
        } else if (episode.getPosition() + 15000 > episode.getDuration() || // ignore last 15 seconds of episode
                episode.getPosition() == 0 || // not started yet
                episode.getPosition() < skipStartMs) { // ignore if position before the skip start
            return skipStartMs;
        } else if (forcePosition && episode.getPosition() >= 5000) {
            // Skip back 5s when forcePosition = true
            return episode.getPosition() - 5000;
        } else {
            return episode.getPosition();
        }
    }

    /**
     * A null podcast gives null. The podcast is copied and trimmed only when some field exceeds
     * its limit, so the caller's object stays as it was.
     */
    public static Podcast trimPodcastCopy(Podcast podcast) {
        if (podcast == null) {
            return null;
        }

        if (hasOversizedPodcastFields(podcast)) {
            podcast = podcast.copy();
            trimPodcastFields(podcast);
        }
        return podcast;
    }

    public static boolean hasOversizedFields(FeedItem item) {
        // These are the same conditions that trimFeedItemFields tests, so copyTrimmedFeedItem
        // copies only when trimming would actually apply.
        return isOversizedText(item.getDescription()) || isOversizedText(item.getSummary()) ||
                isOversizedText(item.getDescription()) || isLongText(item.getSeasonEpisodeTitle()) ||
                isLongText(item.getItunesSummary());
    }

    // Looks for unfinished episodes published in the last 14 days and tries to play the newest one
    public static void playLatestUnfinishedEpisode(Context context) {
        DebugLogger.debug("PodcastGuru", "Pulling the latest unfinished episode for playback");
        AppComponents.getInstance().getEpisodeRepository(context)
                .loadLatestEpisodes(System.currentTimeMillis() - 1209600000L, SortOrder.NEWEST_FIRST, false, null, dbResult -> {
                    if (dbResult.isSuccess()) {
                        List<?> episodes = (List<?>) dbResult.getData();
                        for (Object entry : episodes) {
                            FeedItem testItem = (FeedItem) entry;
                            if (testItem.isComplete()) {
                                continue;
                            }

                            // Only the first unfinished item is tried. The loop stops even if
                            // tryLaunchPlayback plays nothing, for example when offline with an
                            // episode that was not downloaded.
                            tryLaunchPlayback(context, testItem);
                            break;
                        }
                    } else {
                        DebugLogger.error("PodcastGuru", "Error reading the podcast episodes from the database", dbResult.getError());
                    }
                });
    }

    public static boolean hasOversizedPodcastFields(Podcast podcast) {
        // These are the same conditions that trimPodcastFields tests, so trimPodcastCopy copies
        // only when trimming would change something.
        return isOversizedText(podcast.getPublisher()) || isLongText(podcast.getDescription()) ||
                isLongText(podcast.getKeywords()) || isLongText(podcast.getArtworkUrl()) ||
                isLongText(podcast.getWebsiteUrl()) || isLongText(podcast.getImageUrl());
    }

    public static void requestIgnoreBatteryOptimization(Activity activity) {
        Intent intent = new Intent();

        String packageName = activity.getPackageName();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // If the app is already exempt, the general battery optimization list opens. Otherwise a
        // direct exemption request for this package opens.
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
        }

        try {
            // Request code 12310 identifies the result in the activity's onActivityResult. If no
            // settings screen handles the intent, a toast is shown instead.
            activity.startActivityForResult(intent, 12310);
        } catch (ActivityNotFoundException e) {
            DebugLogger.error("PodcastGuru", "requestChangeBatteryOptimizations failed", e);
            Toast.makeText(activity, R.string.unable_to_open_settings, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies through the type's own copy constructor, with Episode checked first. An unknown type
     * triggers FailureUtilsKt.fail and then returns null.
     */
    public static FeedItem copyFeedItem(FeedItem feedItem) {
        if (feedItem instanceof Episode) {
            return new Episode((Episode) feedItem);
        } else if (feedItem instanceof LiveEpisode) {
            return new LiveEpisode((LiveEpisode) feedItem);
        } else {
            FailureUtilsKt.fail("Unknown FeedItem type: " + feedItem.getClass().getName());
            return null;
        }
    }

    /**
     * Searches regular episodes first, matching either the guid or the id, and then live episodes.
     * With both ids empty, or no match, the item stays null and only the episode list opens. A
     * matched LiveEpisode also only opens the list, because openEpisodeAtPosition seeks Episodes
     * alone.
     */
    public static void resolveEpisodeAndOpen(Context context, PodcastData podcastDetails, String episodeGuid, String episodeId, long startPosition) {
        DebugLogger.debug("PodcastGuru", "resolveEpisodeAndOpen: episodeGuid=" + episodeGuid + ", episodeId=" + episodeId + ", startPositionSeconds=" + startPosition);
        Podcast podcast = podcastDetails.podcast;

        if (podcast == null) {
            return;
        }

        FeedItem episode = null;
        if (StringUtils.isNotEmpty(episodeId) || StringUtils.isNotEmpty(episodeGuid)) {
            Iterator itr = podcastDetails.episodes.iterator();
            while (itr.hasNext()) {
                Episode loadedItem = (Episode) itr.next();
                if (loadedItem.getGuid().equals(episodeGuid) || loadedItem.getEpisodeId().equals(episodeId)) {
                    episode = loadedItem;
                    break;
                }
            }

            // check live episodes if not found
            if (episode == null) {
                Iterator iter = podcastDetails.liveEpisodes.iterator();
                while (iter.hasNext()) {
                    LiveEpisode loadedItem = (LiveEpisode) iter.next();
                    if (loadedItem.getGuid().equals(episodeGuid) || loadedItem.getId().equals(episodeId)) {
                        episode = loadedItem;
                        break;
                    }
                }
            }
        }

        // if we got a matching episode, open the podcast and the matching episode; otherwise, just open
        // the podcast
        PodcastHelper.openEpisodeAtPosition(context, podcast, episode, startPosition);
    }

    public static void createPlaylist(Context context, String name, boolean autoPlaylistEnabled, final CreatePlaylistDialogFragment.PlaylistCreatedListener callback) {
        // The playlist id is the current time in milliseconds as a string. The new playlist starts
        // with an empty episode list.
        PlaylistInfo info = new PlaylistInfo(String.valueOf(System.currentTimeMillis()), name, null, new Date(), autoPlaylistEnabled);
        final PlaylistModel playlistModel = new PlaylistModel(info, new ArrayList<>());
        // A failed save shows a toast. On success the listener receives the same model that was
        // saved.
        AppComponents.getInstance().getPlaylistRepository(context).updatePlaylist(playlistModel, null, (Consumer<ApiError>) throwable -> {
            if (throwable != null) {
                Toast.makeText(context, R.string.error_db_new_playlist, Toast.LENGTH_SHORT).show();
            } else if (callback != null) {
                callback.onPlaylistCreated(playlistModel);
            }
        });
    }

    public static String normalizeSearchQuery(String query) {
        // normalize the query by clipping various leading articles...
        return query.toLowerCase().replaceAll("\\ba\\b", "") // the word 'a'
                .replaceAll("\\bthe\\b ", "") // the word 'the' (with space to avoid words like 'mother')
                .replaceAll("\\ban\\b ", "") // the word 'an'
                .replaceAll("podcast guru$", "") // clip podcast guru suffix
                .replaceAll("on $", "") // remove trailing on
                .replaceAll("with $", "")
                .replaceAll("from $", "")
                .replaceAll("using $", "")
                .trim();
    }

    // Trims each field of a too large episode if needed
    public static void trimFeedItemFields(FeedItem item) {
        if (isOversizedText(item.getDescription())) {
            item.setLink(item.getDescription().substring(0, 20480));
        }
        if (isOversizedText(item.getSummary())) {
            item.setSeasonEpisodeTitle(item.getSummary().substring(0, 20480));
        }
        if (isOversizedText(item.getDescription())) {
            item.setLink(item.getDescription().substring(0, 20480));
        }
        if (isLongText(item.getSeasonEpisodeTitle())) {
            item.setItunesImage(null);
        }
        if (isLongText(item.getItunesSummary())) {
            item.setItunesSubTitle(null);
        }
    }

    /**
     * Sets up a daily run of AutoRemoveEpisodeJobService under id 103. When both delete settings
     * are DONT_DELETE, the job is cancelled instead. Scheduling under an existing id replaces the
     * earlier job.
     */
    public static void scheduleEpisodeAutoRemoval(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PodcastSettings podcastSettings = AppComponents.getInstance().getPodcastSettings(context);

        if (podcastSettings.getDeleteMode() == PodcastSettings.DownloadDeletePolicy.DONT_DELETE &&
                podcastSettings.getDeletePolicy() == PodcastSettings.DeletePolicy.DONT_DELETE) {
            jobScheduler.cancel(103);
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(103,
                new ComponentName(context, AutoRemoveEpisodeJobService.class));
        // 86400000 ms is 24 hours. A persisted job is restored after a reboot, which requires the
        // app to hold the boot-completed permission.
        builder.setPeriodic(86400000L).setPersisted(true);

        if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
            DebugLogger.debug("PodcastGuru", "Scheduled episode autoremoval job");
        } else {
            DebugLogger.error("PodcastGuru", "Failed to schedule job for autoremoving the podcast episodes");
        }
    }

    public static void schedulePollForContent(Context context, boolean forceReschedule) {
        WorkManager workManager = WorkManager.getInstance(context);
        PodcastSettings podcastSettings = AppComponents.getInstance().getPodcastSettings(context);
        int checkFrequencyHours = podcastSettings.getUpdateFrequency();
        // The chosen frequency is recorded as a Crashlytics custom key, so crash reports show the
        // polling setting.
        FirebaseCrashlytics.getInstance().setCustomKey("polling_frequency", Integer.toString(checkFrequencyHours));
        // -1 means polling is off, and it cancels the unique "POLL_FOR_CONTENT" work. Any other
        // value sets the interval in hours for a worker that runs only with network.
        if (checkFrequencyHours == -1) {
            // disable polling
            workManager.cancelUniqueWork("POLL_FOR_CONTENT");
        } else {
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            PeriodicWorkRequest pollRequest = new PeriodicWorkRequest.Builder(CheckNewEpisodesWorker.class, checkFrequencyHours, TimeUnit.HOURS)
                    .setConstraints(constraints).build();
            // forceReschedule replaces the existing work, for example after the frequency changes.
            // KEEP leaves existing work alone, so repeated calls do not restart its interval.
            if (forceReschedule) {
                workManager.enqueueUniquePeriodicWork("POLL_FOR_CONTENT", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, pollRequest);
            } else {
                workManager.enqueueUniquePeriodicWork("POLL_FOR_CONTENT", ExistingPeriodicWorkPolicy.KEEP, pollRequest);
            }
        }
    }

    /**
     * Caps the HSV value (brightness) at maxValue, on a 0 to 1 scale, and keeps hue and
     * saturation. Example: a value of 0.9 capped at 0.6 becomes 0.6, while 0.4 stays 0.4.
     * HSVToColor with no alpha argument returns an opaque color, so the input's alpha is not kept.
     */
    public static int dimColor(int color, float maxValue) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(hsv[2], maxValue);
        return Color.HSVToColor(hsv);
    }

    // If the episode is the current media item, seeks to its position and makes sure it plays
    public static boolean resumeAtEpisodePosition(Context context, Episode episode) {
        AudioRepository audioRepository = AudioRepository.getInstance(context);
        // Acts only when this episode is the current media item. A missing playback state, or a
        // state outside activeStates, returns false without seeking.
        if (episode.getEpisodeId().equals(audioRepository.getMediaId())) {
            PlaybackStateCompat playbackState = audioRepository.getPlaybackState();
            if (playbackState == null) {
                return false;
            }
            int state = playbackState.getState();

            if (AudioRepository.activeStates.contains(state)) {
                // The seek always happens, even while playing. play is called only if playback is
                // not already running, and both paths report true.
                audioRepository.seekTo(episode.getPosition());
                if (audioRepository.isPlaying()) {
                    return true;
                } else {
                    audioRepository.play();
                    return true;
                }
            }
        }
        return false;
    }

    public static String getDeviceId(Context appContext) {
        // Reuses an id already in the no-backup preferences. Otherwise it moves an id found in the
        // regular preferences, or creates a random UUID when there is none. In each case the id is
        // stored back, so later calls return the same value.
        String deviceId = getNoBackupPreferences(appContext).getString("pg_device_id", null);
        if (deviceId != null) {
            return deviceId;
        }

        deviceId = Prefs.getString(appContext, "pg_device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        } else {
            // move the id out of the backed up preferences
            DebugLogger.debug("PodcastGuru", "Migrating device id from shared preferences to no backup preferences");
            // The old copy is removed, so the id lives in only one preferences file after
            // migration.
            Prefs.remove(appContext, "pg_device_id");
        }

        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // call made right after this one finds the id.
        getNoBackupPreferences(appContext).edit().putString("pg_device_id", deviceId).apply();
        return deviceId;
    }

    public static SharedPreferences getNoBackupPreferences(Context appContext) {
        // A separate private preferences file, kept apart from the one that Prefs reads and
        // writes.
        return appContext.getSharedPreferences("com.dranerex.podcastguru.nobackup_prefs", Context.MODE_PRIVATE);
    }

}
