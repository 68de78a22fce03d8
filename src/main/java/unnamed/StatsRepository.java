/*
 * Keeps one lazily created instance holding a single LiveData. getStats starts a load only while
 * the value is still null. The prefs entry records the start of the week already shown; markShown
 * writes it and empties the map, so observers have nothing left to show.
 */
package unnamed;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Last week's listening totals from the local statistics store, offered once per week: the map is
 * empty when nothing was listened to or the week was already shown, and null until loaded.
 */
public class StatsRepository {
    public static StatsRepository instance;
    public final Context appContext;
    public final MutableLiveData<Map<String, Long>> stats = new MutableLiveData<>();

    public StatsRepository(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized StatsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new StatsRepository(context);
        }
        return instance;
    }

    public LiveData<Map<String, Long>> getStats() {
        // Once any value exists, even an empty map, later calls return it without reloading, so a
        // new week is noticed only when the process makes a fresh instance.
        if (stats.getValue() == null) {
            StatsPeriod week = StatsPeriod.lastWeek();
            if (Prefs.getLong(appContext, "StatsRepository.shown_week_start") == week.getStartMillis()) {
                stats.setValue(Collections.emptyMap());
            } else {
                AsyncLoader.execute("load_weekly_stats", appContext, () -> {
                    Map<String, Long> totals = new LinkedHashMap<>();
                    long listened = AnalyticsLogger.getListeningMillis(appContext, week.getStartMillis(), week.getEndMillis());
                    // A week with no listening time stays an empty map, so finished episodes are
                    // counted only when some listening happened.
                    if (listened > 0) {
                        totals.put("listening_millis", listened);
                        totals.put("episodes_finished", (long) AnalyticsLogger.countEvents(appContext,
                                week.getStartMillis(), week.getEndMillis(), "episode_finished"));
                    }
                    return totals;
                }).then(stats::setValue, e -> DebugLogger.error("PodcastGuru", "Can't load weekly stats", e));
            }
        }
        return stats;
    }

    public void markShown() {
        Prefs.putLong(appContext, "StatsRepository.shown_week_start", StatsPeriod.lastWeek().getStartMillis());
        stats.setValue(Collections.emptyMap());
    }
}
