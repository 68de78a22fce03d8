package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

/**
 * Playback state kept across launches: the sleep timer (a number of minutes from a start time, or
 * the end of one episode, after which the next episode starts paused) and the queued episode. When
 * the minutes run out the audio fades out and then pauses; with the shake extension on, a shake
 * during the fade restores the volume and starts the same timer again.
 */
public class PlaybackPrefs {

    public static final long FADE_OUT_MS = 15000L;

    public static PlaybackPrefs instance;

    public final Context appContext;
    public final SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ShakeDetector shakeDetector;
    public final Runnable timerEnd = this::onTimerEnd;
    public final Runnable fadeEnd = this::onFadeEnd;

    public static synchronized PlaybackPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackPrefs(context);
        }
        return instance;
    }

    public PlaybackPrefs(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("playback_prefs", Context.MODE_PRIVATE);
        shakeDetector = new ShakeDetector(appContext);
    }

    /**
     * Re-arms a sleep timer that was running when the process ended.
     */
    public void apply() {
        Date start = getSleepTimerEndTime();
        int minutes = getSleepTimerMinutes();
        if (start == null || minutes <= 0) {
            return;
        }
        long remaining = start.getTime() + minutes * 60 * 1000L - System.currentTimeMillis();
        if (remaining <= 0) {
            clearSleepTimer();
            return;
        }
        handler.removeCallbacks(timerEnd);
        handler.postDelayed(timerEnd, remaining);
    }

    public void startSleepTimer(int minutes) {
        clearSleepTimer();
        prefs.edit().putInt("sleep_timer_minutes", minutes)
                .putLong("sleep_timer_start_time", System.currentTimeMillis()).apply();
        handler.postDelayed(timerEnd, minutes * 60 * 1000L);
    }

    public void clearSleepTimer() {
        handler.removeCallbacks(timerEnd);
        handler.removeCallbacks(fadeEnd);
        shakeDetector.stop();
        prefs.edit().remove("sleep_timer_minutes").remove("sleep_timer_start_time").remove("sleep_episode_id").apply();
    }

    public final void onTimerEnd() {
        PodcastHelper.fadeOutAudio(appContext, FADE_OUT_MS);
        if (isShakeExtensionEnabled()) {
            int minutes = getSleepTimerMinutes();
            shakeDetector.start(() -> {
                handler.removeCallbacks(fadeEnd);
                PodcastHelper.setAudioVolume(appContext, 1f);
                startSleepTimer(minutes);
            });
        }
        handler.postDelayed(fadeEnd, FADE_OUT_MS);
    }

    public final void onFadeEnd() {
        shakeDetector.stop();
        AudioRepository.getInstance(appContext).pause();
        prefs.edit().remove("sleep_timer_minutes").remove("sleep_timer_start_time").apply();
    }

    /**
     * The time the running timer was started, or null.
     */
    public Date getSleepTimerEndTime() {
        long start = prefs.getLong("sleep_timer_start_time", 0L);
        return start == 0L ? null : new Date(start);
    }

    public int getSleepTimerMinutes() {
        return prefs.getInt("sleep_timer_minutes", 0);
    }

    public void setSleepAtEndOfEpisode(String episodeId) {
        clearSleepTimer();
        setSleepEpisodeId(episodeId);
    }

    public String getSleepEpisodeId() {
        return prefs.getString("sleep_episode_id", null);
    }

    public void setSleepEpisodeId(String episodeId) {
        prefs.edit().putString("sleep_episode_id", episodeId).apply();
    }

    public boolean isShakeExtensionEnabled() {
        return prefs.getBoolean("sleep_timer_shake_extension", false);
    }

    public void setShakeExtensionEnabled(boolean enabled) {
        prefs.edit().putBoolean("sleep_timer_shake_extension", enabled).apply();
    }

    public String getQueuedEpisodeId() {
        return prefs.getString("queued_episode_id", null);
    }

    public void setQueuedEpisodeId(String episodeId) {
        prefs.edit().putString("queued_episode_id", episodeId).apply();
    }
}
