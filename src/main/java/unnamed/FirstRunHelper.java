package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.activity.base.BaseActivity;

/**
 * The first-run prompt: during the first-run period the first activity asks once for the
 * permission to post new-episode notifications.
 */
public class FirstRunHelper {

    public static final String KEY_SHOWN = "first_run_prompt_shown";

    public static FirstRunHelper instance;

    public final Context appContext;

    public static synchronized FirstRunHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FirstRunHelper(context);
        }
        return instance;
    }

    public FirstRunHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public void show(BaseActivity activity) {
        if (Prefs.getBoolean(appContext, KEY_SHOWN)) {
            return;
        }
        Prefs.putBoolean(appContext, KEY_SHOWN, true);
        activity.requestNotificationPermission();
    }
}
