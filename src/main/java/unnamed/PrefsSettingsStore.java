/*
 * Keeps app settings in the default SharedPreferences of the application context, with one
 * instance shared through getInstance. Per-id values use keys built by prefKey as name:id, while
 * intro and outro skip times append the id directly to a resource key. The language filter is held
 * both as a comma-joined string and in a MutableLiveData cache; the add, remove and set methods
 * update the two together, and clear empties both. The global speed is also passed to
 * BelmetorHelper at construction and on each set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dranerex.podcastguru.R;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * SettingsStore backed by SharedPreferences.
 */
public class PrefsSettingsStore implements SettingsStore {

  /**
   * Set by getInstance on its first call; null until then.
   */
  public static PrefsSettingsStore INSTANCE;
  /**
   * The application context is kept rather than the caller's context, since the instance lives on
   * in the static field.
   */
  public final Context appContext;

  /**
   * Caches the language filter set; null means not loaded or cleared, so the next getter call
   * reloads it from prefs.
   */
  public final androidx.lifecycle.MutableLiveData languagesCache = new androidx.lifecycle.MutableLiveData();

  public PrefsSettingsStore(Context context) {
    this.appContext = context.getApplicationContext();
    // Reads the saved speed once so the helper starts with the stored value; a failed read first
    // resets storage to 1.0.
    BelmetorHelper.putPref("Global Playback Speed", Float.toString(getGlobalPlaybackSpeed()));
  }

  /**
   * Synchronized so that concurrent first calls create one instance; later calls ignore the
   * context argument.
   */
  public static synchronized PrefsSettingsStore getInstance(Context context) {
    PrefsSettingsStore settingsStore = INSTANCE;
    if (settingsStore == null) {
      settingsStore = new PrefsSettingsStore(context);
      PrefsSettingsStore.INSTANCE = settingsStore;
    }
    return (PrefsSettingsStore) settingsStore;
  }

  public static String prefKey(String name, String id) {
    // E.g. prefKey("podcast_playback_speed", "42") gives "podcast_playback_speed:42".
    return name + ":" + id;
  }

  public static boolean isFineGrainedSpeedEnabled(Context context, String id) {
    return Prefs.getBoolean(context, prefKey("enable_fine_grained_speed_control", id));
  }

  public final SharedPreferences getPrefs() {
    return androidx.preference.PreferenceManager.getDefaultSharedPreferences(appContext);
  }

  public void incrementSessionCounter() {
    // Starts from 0 when unset, so the first increment stores 1; apply writes asynchronously.
    int u = getSessionCounter() + 1;
    SharedPreferences prefs = getPrefs();
    prefs.edit().putInt("session_counter", u).apply();
  }

  /**
   * Returns the current playback speed that the user has set.
   */
  @Override
  public float getGlobalPlaybackSpeed() {
    try {
      SharedPreferences prefs = getPrefs();
      // Defaults to 1.0 when unset; a stored value of another type makes getFloat throw, and the
      // catch overwrites it with 1.0.
      return prefs.getFloat(appContext.getString(R.string.pref_podcast_playback_speed_key), 1.0f);
    } catch (Exception e) {
      DebugLogger.error("PodcastGuru", "Exception caugh reading spped value", e);
      // Reset the value to 1.0.
      setGlobalPlaybackSpeed(1.0f);
      return 1.0f;
    }
  }

  @Override
  public Float getPodcastPlaybackSpeed(String id) {
    String key = prefKey("podcast_playback_speed", id);
    // contains is checked first so an unset speed yields null rather than the 0.0 default.
    boolean contains = getPrefs().contains(key);
    if (!contains)
      return null;

    return getPrefs().getFloat(key, 0.0f);
  }

  @Override
  public boolean hasUserProvidedRating() {
    SharedPreferences prefs = getPrefs();
    // Stored inverted: the key holds whether the prompt is still allowed, default true, so an
    // absent value means not rated.
    return !prefs.getBoolean("rating_prompt_allowed", true);
  }

  @Override
  public void setUserProvidedRating(boolean rated) {
    SharedPreferences prefs = getPrefs();
    // Writes the inverse of rated so that hasUserProvidedRating reads it back as given.
    prefs.edit().putBoolean("rating_prompt_allowed", !rated).apply();
  }

  public int getSessionCounter() {
    SharedPreferences prefs = getPrefs();
    return prefs.getInt("session_counter", 0);
  }

  @Override
  public int getOutroSkipTime(String id) {
    SharedPreferences prefs = getPrefs();
    // The id is appended to the resource key with no separator; the default is 0 seconds.
    return prefs.getInt(appContext.getString(R.string.pref_outro_skip_time_key) + id, 0);
  }

  @Override
  public void setOutroSkipTime(String id, int n) {
    SharedPreferences prefs = getPrefs();
    prefs.edit().putInt(appContext.getString(R.string.pref_outro_skip_time_key) + id, n).apply();
  }

  @Override
  public int getIntroSkipTime(String id) {
    SharedPreferences prefs = getPrefs();
    return prefs.getInt(appContext.getString(R.string.pref_intro_skip_time_key) + id, 0);
  }

  @Override
  public void setIntroSkipTime(String id, int n) {
    SharedPreferences prefs = getPrefs();
    prefs.edit().putInt(appContext.getString(R.string.pref_intro_skip_time_key) + id, n).apply();
  }

  @Override
  public String getRegionCode() {
    SharedPreferences prefs = getPrefs();
    String countryString = prefs.getString(appContext.getString(R.string.pref_podcasts_region_key), "");
    // The order is the user-selected region, then the default locale's country, then the US
    // region's resource string.
    if (!TextUtils.isEmpty(countryString)) {
      // The user selected a region to override the country code. Return that.
      return countryString;
    }

    String country = Locale.getDefault().getCountry();
    if (!TextUtils.isEmpty(country)) {
      // We have a locale country code, use that.
      return country;
    }

    // Fall back to the US region.
    return appContext.getString(PodcastRegion.US.getResId());
  }

  @Override
  public void setRegionCode(String string) {
    SharedPreferences prefs = getPrefs();
    prefs.edit().putString(appContext.getString(R.string.pref_podcasts_region_key), string).apply();
  }

  /**
   * Sets the playback speed value that the user has selected.
   */
  @Override
  public void setGlobalPlaybackSpeed(float n) {
    SharedPreferences prefs = getPrefs();
    prefs.edit().putFloat(appContext.getString(R.string.pref_podcast_playback_speed_key), n).apply();
    BelmetorHelper.putPref("Global Playback Speed", Float.toString(n));
  }

  @Override
  public void setPodcastPlaybackSpeed(String id, float n) {
    String key = prefKey("podcast_playback_speed", id);

    SharedPreferences prefs = getPrefs();
    prefs.edit().putFloat(key, n).apply();
  }

  @Override
  public boolean isHideCompletedForPodcast(String id) {
    return Prefs.getBoolean(appContext, prefKey("hide_completed_episodes", id));
  }

  @Override
  public void setHideCompletedForPodcast(boolean hide, String podcastId) {
    Prefs.putBoolean(appContext, prefKey("hide_completed_episodes", podcastId), hide);
  }

  @Override
  public boolean isHideCompletedForPlaylist(String id) {
    // Playlists share the hide_completed_episodes prefix with podcasts, so equal ids read and
    // write the same flag.
    return Prefs.getBoolean(appContext, prefKey("hide_completed_episodes", id));
  }

  @Override
  public void setHideCompletedForPlaylist(boolean hide, String playlistId) {
    Prefs.putBoolean(appContext, prefKey("hide_completed_episodes", playlistId), hide);
  }

  @Override
  public boolean isHideCompletedLatest() {
    return Prefs.getBoolean(appContext, "hide_completed_latest_episodes");
  }

  @Override
  public void setHideCompletedLatest(boolean value) {
    Prefs.putBoolean(appContext, "hide_completed_latest_episodes", value);
  }

  @Override
  public boolean isHideCompletedPopular() {
    return Prefs.getBoolean(appContext, "hide_completed_popular_episodes");
  }

  @Override
  public void setHideCompletedPopular(boolean value) {
    Prefs.putBoolean(appContext, "hide_completed_popular_episodes", value);
  }

  @Override
  public boolean isHideCompletedOffline() {
    return Prefs.getBoolean(appContext, "hide_offline_completed_episodes");
  }

  @Override
  public void setHideCompletedOffline(boolean value) {
    Prefs.putBoolean(appContext, "hide_offline_completed_episodes", value);
  }

  @Override
  public androidx.lifecycle.MutableLiveData getLanguagesToFilterLiveData() {
    // Prefs are read only when the cache is null; a cached set, even an empty one, is returned as
    // is.
    if (languagesCache.getValue() != null) {
      return languagesCache;
    }

    String str = Prefs.getString(appContext, "languages_to_filter", null);
    // An unset or empty string yields an empty set, which is still cached.
    AbstractCollection langCodes = new HashSet();
    if (!TextUtils.isEmpty(str)) {
      langCodes.addAll(StringUtils2.splitCsv(str, ","));
    }
    languagesCache.setValue(langCodes);
    return languagesCache;
  }

  @Override
  public void updatePodcastSettings(String str) {

  }

  @Override
  public void resetPodcastSettings(String str) {
  }

  @Override
  public void removeLanguageFilter(String langCode) {
    // When nothing is cached yet, an empty set is persisted in place of whatever filter string was
    // stored.
    HashSet set = (HashSet) languagesCache.getValue();
    if (set == null) {
      set = new HashSet();
    } else {
      // The cached set is changed in place, then set again on the LiveData so observers see the
      // update.
      set.remove(langCode);
    }
    Prefs.putString(appContext, "languages_to_filter", StringUtils2.join(set, ","));
    languagesCache.setValue(set);
  }

  @Override
  public void addLanguageFilter(String langCode) {
    // Follows the same flow as removal; with no cache it starts from a new set holding only
    // langCode.
    HashSet set = (HashSet) languagesCache.getValue();
    if (set == null) {
      set = new HashSet();
    }
    set.add(langCode);
    Prefs.putString(appContext, "languages_to_filter", StringUtils2.join(set, ","));
    languagesCache.setValue(set);
  }

  @Override
  public void setLanguagesToFilter(Collection languages) {
    Prefs.putString(appContext, "languages_to_filter", StringUtils2.join(languages, ","));
    // A new HashSet copy is cached, so later edits to the caller's collection don't reach the
    // cache.
    languagesCache.setValue(new HashSet(languages));
  }

  @Override
  public void updateRemotePodcastSettings(String str) {
    // Both remote variants throw for this local store.
    throw new UnsupportedOperationException("Not implemented for the local store");
  }

  @Override
  public void resetRemotePodcastSettings(String str) {
    throw new UnsupportedOperationException("Not implemented for the local store");
  }

  /**
   * The skip step in seconds, as the settings screen stores it.
   */
  @Override
  public int getSkipBackStepSeconds() {
    // The settings screen stores the step as a string; an unset or non-numeric value falls back to
    // 10.
    String step = getPrefs().getString(appContext.getString(R.string.pref_skip_back_step_key), "10");
    try {
      return Integer.parseInt(step);
    } catch (NumberFormatException e) {
      return 10;
    }
  }

  /**
   * Removes the settings this store keeps: speeds, skip times, hide-completed flags, region,
   * rating flag and language filter.
   */
  @Override
  public void clear() {
    SharedPreferences prefs = getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    String intro = appContext.getString(R.string.pref_intro_skip_time_key);
    String outro = appContext.getString(R.string.pref_outro_skip_time_key);
    // Per-id keys are matched by prefix. Intro and outro keys have no separator, so any key
    // starting with either resource string is removed. All removals share one editor and are
    // applied once.
    for (String key : prefs.getAll().keySet()) {
      if (key.startsWith("podcast_playback_speed:") || key.startsWith("hide_completed_episodes:")
          || key.startsWith(intro) || key.startsWith(outro)) {
        editor.remove(key);
      }
    }
    editor.remove(appContext.getString(R.string.pref_podcast_playback_speed_key))
        .remove(appContext.getString(R.string.pref_podcasts_region_key))
        .remove("rating_prompt_allowed").remove("hide_completed_latest_episodes")
        .remove("hide_completed_popular_episodes").remove("hide_offline_completed_episodes")
        .remove("languages_to_filter").apply();
    // A null cache makes the next getLanguagesToFilterLiveData reload from prefs, which now lack
    // the key.
    languagesCache.setValue(null);
  }
}
