/*
 * Reads app configuration from a private SharedPreferences file, falling back to the default
 * passed with each key, and rewrites endpoint URLs when a host override is stored. The context is
 * taken lazily from the default FirebaseApp the first time getPrefs needs it, so Firebase must be
 * initialized before any getter runs. fetch never changes stored values; it only posts onFailure
 * to the main thread. The typed getters all read through getPrefs, and getEndpoint layers the
 * override on top of getString.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

/**
 * Remote configuration values with their defaults. A value stored under the same key in the
 * SharedPreferences file "app_config" overrides the default; "host_override" (scheme://host:port)
 * replaces the scheme and authority of every endpoint, so all hosts can point at one server.
 */
public final class AppConfig {

    public static final String PREFS_NAME = "app_config";
    public static final String KEY_HOST_OVERRIDE = "host_override";

    /**
     * Set by initRemoteConfig, either when that is called directly or on the first getPrefs call;
     * being static, one context serves every caller.
     */
    public static Context context;

    public interface ConfigCallback {
        /**
         * The only outcome fetch reports.
         */
        void onFailure();
    }

    public static void initRemoteConfig() {
        // FirebaseApp.getInstance throws IllegalStateException when the default app has not been
        // initialized, so this fails if called before Firebase setup.
        context = FirebaseApp.getInstance().getApplicationContext();
    }

    /**
     * No remote config service is reachable from this build: the stored values stay active and the
     * callback hears of the failed fetch on the main thread.
     */
    public static void fetch(ConfigCallback callback) {
        if (callback != null) {
            // Posted rather than called directly, so the callback runs later on the main thread
            // even when fetch is called from it.
            new Handler(Looper.getMainLooper()).post(callback::onFailure);
        }
    }

    public static SharedPreferences getPrefs() {
        if (context == null) {
            initRemoteConfig();
        }
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        // A stored value wins; the default applies only when the key is absent.
        return getPrefs().getString(key, defaultValue);
    }

    public static String getEndpoint(String key, String defaultValue) {
        // Works on the resolved value, so a stored endpoint is rewritten as well as a default one.
        String value = getString(key, defaultValue);
        String host = getPrefs().getString(KEY_HOST_OVERRIDE, null);
        // An empty or missing override leaves the value untouched, and an empty value stays empty,
        // so endpoints with empty defaults, such as telemetry, are never turned into a bare host.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(value)) {
            return value;
        }
        Uri uri = Uri.parse(value);
        Uri base = Uri.parse(host);
        return uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds another type, and the
        // same applies to getLong.
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static String getPodchaserGraphqlEndpoint() {
        // This getter and the next share one default but read separate keys, so each can be
        // pointed elsewhere on its own.
        return getEndpoint("podchaser_graphql_endpoint", "https://api.podchaser.com/graphql");
    }

    public static String getPodchaserEndpoint() {
        return getEndpoint("podchaser_endpoint", "https://api.podchaser.com/graphql");
    }

    public static String getPodchaserIosOauthUrl() {
        // The default URL already carries a query, which a host override keeps.
        return getEndpoint("podchaser_ios_oauth_url", "https://www.podchaser.com/oauth/authorize?response_type=code");
    }

    public static String getPodchaserClientId() {
        // Credentials and keys go through getString, not getEndpoint, so the host override never
        // touches them.
        return getString("podchaser_client_id", "");
    }

    public static String getPodchaserClientSecret() {
        return getString("podchaser_client_secret", "");
    }

    public static String getPgPodcastLookupEndpoint() {
        return getEndpoint("pg_podcast_lookup_endpoint", "https://functions.example/gcf_podcast_lookup");
    }

    public static String provideFeaturedRequest() {
        return getEndpoint("featured_endpoint", "https://functions.example/gcf_featured");
    }

    public static String getPgPurchaseReportingUrl() {
        return getEndpoint("pg_purchase_reporting_url", "https://functions.example/gcf_report_purchase");
    }

    public static String getTelemetryUrl() {
        // Empty by default; with no stored value it stays empty even when a host override is set,
        // per getEndpoint.
        return getEndpoint("telemetry_url", "");
    }

    public static String getTelemetryAndroidApiKey() {
        return getString("telemetry_android_api_key", "");
    }

    public static String getTelemetryAndroidObfKey() {
        return getString("telemetry_android_obf_key", "");
    }

    public static String getImageProxyUrl() {
        return getEndpoint("image_proxy_url", "https://functions.example/gcf_image_proxy");
    }

    public static String getImageProxyApiKey() {
        return getString("image_proxy_api_key", "");
    }

    public static String getRemoteLoggerEndpoint() {
        return getEndpoint("remote_logger_endpoint", "https://api.sdk-logs.example/logs");
    }

    public static String getPgGcfApiKey() {
        return getString("pg_gcf_api_key", "");
    }

    public static String getPguruApiKey() {
        return getString("pguru_api_key", "");
    }

    public static String getTpiApiKey() {
        return getString("tpi_api_key", "");
    }

    public static String getTpiApiSecret() {
        return getString("tpi_api_secret", "");
    }

    public static String getMetadataSrvClientId() {
        return getString("metadata_srv_client_id", "");
    }

    public static String getMetadataSrvClientSecret() {
        return getString("metadata_srv_client_secret", "");
    }

    /**
     * The app's own value split, a fee taken off the top: a keysend node when the wallet can send
     * keysend payments, else the app's lightning address. Address and percentage come from config.
     */
    public static com.dranerex.kitchensink.syndication.PodcastValueRecipient createValueRecipient(String name, boolean keysendSupported) {
        // The type and the address are chosen together from keysendSupported. True gives type node
        // with v4v_app_node_address, and false gives lnaddress with v4v_app_ln_address. The split
        // percentage defaults to 1.
        return new com.dranerex.kitchensink.syndication.PodcastValueRecipient(name,
                keysendSupported ? "node" : "lnaddress",
                keysendSupported ? getString("v4v_app_node_address", "") : getString("v4v_app_ln_address", ""),
                null, null, getLong("v4v_app_split_percent", 1), true);
    }

    public static String getConnectionTestHelpLink() {
        return getEndpoint("connection_test_help_link", "https://appsite.example/faq/");
    }

    public static String getSendLogsEmailAddress() {
        return getString("send_logs_email_address", "support@appsite.example");
    }

    public static String getDefaultSearchEngine() {
        return getString("default_search_engine", "itunes");
    }

    public static String getRatingFlow() {
        return getString("rating_flow", "in-app");
    }

    public static int getRatingRetryDays() {
        // Stored as a long and narrowed to int; the default is 30.
        return (int) getLong("rating_retry_days", 30);
    }

    public static long getMinSessionsForRating() {
        return getLong("min_sessions_for_rating", 5);
    }

    public static long getInstabugActiveDays() {
        return getLong("instabug_active_days", 7);
    }

    public static boolean isInstabugSurveyAutoOn() {
        return getBoolean("instabug_survey_auto_on", false);
    }

    public static boolean isEnableEmailSignIn() {
        return getBoolean("enable_email_sign_in", true);
    }

    public static boolean isEnableAudioPrecaching() {
        return getBoolean("enable_audio_precaching", false);
    }

    public static boolean isEnableSwipePaging() {
        return getBoolean("enable_swipe_paging", true);
    }

    public static boolean isContentRestricted() {
        return getBoolean("content_restricted", false);
    }

    public static boolean isFilterCovid() {
        return getBoolean("filter_covid", false);
    }

    public static boolean isRemoveV1PlaylistEpisodes() {
        return getBoolean("remove_v1_playlist_episodes", false);
    }

    public static boolean isPodbeanExoPlayerEnabled() {
        return getBoolean("podbean_exo_player_enabled", true);
    }
}
