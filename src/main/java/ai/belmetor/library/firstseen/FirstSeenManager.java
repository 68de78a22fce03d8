package ai.belmetor.library.firstseen;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;

import org.json.JSONObject;

public class FirstSeenManager {

    private static FirstSeenManager instance;

    // is used to control that there is no new fetching request started before another fetching request is finished.
    boolean fetching;

    public static synchronized FirstSeenManager getInstance() {
        if (instance == null) {
            instance = new FirstSeenManager();
        }
        return instance;
    }

    /**
     * The check and the setting of fetching happen under one lock. The callbacks run later and
     * change fetching without holding it.
     */
    public synchronized void fetchFirstSeen(Context context, boolean ignoreDataToTagMatching) {
        if (!shouldFetchFirstSeen(context, ignoreDataToTagMatching)) {
            return;
        }

        // Set before the request so that overlapping unforced calls are rejected by
        // shouldFetchFirstSeen while it is true.
        fetching = true;
        FirstSeenRequester.getInstance().requestFirstSeen(
                context,
                new Request.Callbacks<JSONObject, Throwable>() {
                    @Override
                    public void onSucceeded(JSONObject result) {
                        if (result == null) {
                            fetching = false;
                            BelmetorSDKLogger.e("BELMETOR-Core", "first_seen response is null");
                            return;
                        }

                        if (!result.has("first_seen")) {
                            fetching = false;
                            BelmetorSDKLogger.v("BELMETOR-Core", "first_seen response doesn't has a key first_seen");
                            return;
                        }

                        fetching = false;
                        try {
                            long firstSeen = result.getLong("first_seen");
                            // A value of -1 stores nothing and leaves the last app version
                            // unrecorded.
                            if (firstSeen != -1) {
                                SettingsManager.getInstance().setFirstSeen(firstSeen);
                                // Recording the current version makes later unforced calls skip
                                // the fetch until the app version changes.
                                SettingsManager.getInstance().setLastAppVersion(DeviceStateProvider.getAppVersion(context));
                            }
                        } catch (Exception e) {
                            BelmetorSDKLogger.e("BELMETOR-Core",
                                    "Something went wrong while parsing first_seen response");
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        fetching = false;
                        BelmetorSDKLogger.w("BELMETOR-Core", "Fetching first seen response ");
                    }
                }
        );
    }

    /**
     * Does nothing when there is no application context; exceptions are logged rather than thrown.
     */
    public void fetchFirstSeenWithAppContext(boolean ignoreDataToTagMatching) {
        try {
            Context context = Belmetor.getApplicationContext();
            if (context != null) {
                fetchFirstSeen(context, ignoreDataToTagMatching);
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core",
                    "json exception while fetching first_seen request" + e.getMessage());
        }
    }

    /**
     * This method checks if firstseen request should be fetched or not.
     * <p>
     * If the fetch is forced, the other checks are ignored and the request proceeds. Otherwise it is
     * skipped while another fetch is running or when the stored last app version matches the current one.
     *
     * @param context               the application context to use
     * @param ignoreDataToTagMating specifies whether to ignore data-to-tag mating or not.
     * @return a boolean value indicating whether the first_seen request should be fetched or not.
     */
    public boolean shouldFetchFirstSeen(Context context, boolean ignoreDataToTagMating) {
        // A forced fetch skips both checks, even while another fetch is running.
        if (ignoreDataToTagMating) {
            return true;
        }
        if (fetching) {
            return false;
        }
        if (SettingsManager.getInstance().getLastAppVersion() != null && DeviceStateProvider.getAppVersion(context).equals(SettingsManager.getInstance().getLastAppVersion())) {
            return false;
        }
        // Cleared so that a version is recorded again only after a response with a first_seen
        // other than -1.
        SettingsManager.getInstance().setLastAppVersion(null);
        return true;
    }

}
