/*
 * Supplies the host names the SDK talks to: a main API domain, an APM domain and a fixed
 * diagnostics domain. The static initializer runs once when the class loads. It reads the app's
 * bundled raw config resource as UTF-8 JSON and stores non-blank "belmetor-domain" and
 * "apm-domain" values in static fields. The getters return those overrides when set and built-in
 * defaults otherwise. Any failure while loading or parsing the file yields a null config, so the
 * defaults apply.
 */
package ai.belmetor.library.networkv2.utils;

import ai.belmetor.library.Belmetor;
import com.dranerex.podcastguru.R;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

public final class IBGDomainProvider {
    public static final IBGDomainProvider INSTANCE = new IBGDomainProvider();
    /**
     * Both fields stay null unless the static initializer finds a usable override, and null sends
     * the getters to their defaults.
     */
    private static String belmetorDomain;
    private static String apmDomain;

    private IBGDomainProvider() {
    }

    /**
     * Returns the configured main domain, or the default host when no override was loaded.
     */
    @NonNull
    public static final String getInstabugDomain() {
        String string = belmetorDomain;
        String it;
        if (string != null) {
            it = string;
        } else {
            it = "api.vendor.example";
        }

        return it;
    }

    @NonNull
    public static final String getAPMDomain() {
        String string = apmDomain;
        String it;
        if (string != null) {
            it = string;
        } else {
            it = "api-apm.vendor.example";
        }

        return it;
    }

    /**
     * The diagnostics host is a constant and is not read from the config file.
     */
    @NonNull
    public static final String getDiagnosticsDomain() {
        return "monitoring.vendor.example";
    }

    /**
     * Every parse error is swallowed and returns null, so malformed JSON is treated the same as a
     * missing file.
     */
    private final JSONObject parseConfigJson(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (Throwable e) {
            return null;
        }
    }

    // Reads the bundled raw config resource and parses it as JSON
    private final JSONObject loadConfigJson() {
        try {
            Context context = Belmetor.getApplicationContext();
            if (context != null) {
                Resources res = context.getResources();
                if (res != null) {
                    InputStream stream = res.openRawResource(R.raw.belmetor_config);
                    if (stream != null) {
                        Charset charset = Charset.forName("UTF-8");
                        List lines = TextStreamsKt.readLines(new InputStreamReader(stream, charset));
                        if (lines != null) {
                            // The lines are rejoined with no separator, so newlines are dropped.
                            // The limit of -1 means no truncation, so the "..." marker is never
                            // added.
                            String joined = CollectionsKt.joinToString(lines, "", "", "", -1, "...", null);
                            if (joined != null) {
                                return INSTANCE.parseConfigJson(joined);
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    static {
        try {
            JSONObject config = INSTANCE.loadConfigJson();
            String apm = null;
            String belmetor;
            if (config != null) {
                JSONObject belmetorConfig;
                // The has() check lets a missing key skip getString, which throws JSONException
                // for an absent key.
                if (config.has("belmetor-domain")) {
                    belmetorConfig = config;
                } else {
                    belmetorConfig = null;
                }
                // A missing or blank "belmetor-domain" keeps the default. The two keys are read
                // independently, so either can be overridden alone.
                if (belmetorConfig != null) {
                    belmetor = belmetorConfig.getString("belmetor-domain");
                    // Example: a value of "  " is blank, so it is discarded and the default stays.
                    if (belmetor == null || StringsKt.isBlank(belmetor)) {
                        belmetor = null;
                    }
                } else {
                    belmetor = null;
                }
            } else {
                belmetor = null;
            }

            // The field is assigned only when an override was found; otherwise it stays null.
            if (belmetor != null) {
                belmetorDomain = belmetor;
            }

            // The APM override follows the same rules as the main domain: the key must be present
            // and its value non-blank.
            if (config != null) {
                if (!config.has("apm-domain")) {
                    config = null;
                }
                if (config != null) {
                    String value = config.getString("apm-domain");
                    if (value != null && !StringsKt.isBlank(value)) {
                        apm = value;
                    }
                }
            }

            if (apm != null) {
                apmDomain = apm;
            }
        } catch (Throwable e) {
            // Anything thrown here is rethrown unchanged. An unchecked exception leaving a static
            // initializer is wrapped in ExceptionInInitializerError, and the class cannot be used
            // afterwards.
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no check happens and the original throwable
        // propagates as is. The return type only lets callers write "throw" at the call site.
        throw (T) thrown;
    }
}
