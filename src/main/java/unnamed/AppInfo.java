/*
 * Holds four strings that describe an application and converts them to and from JSON. writeTo
 * emits them as one object under snake_case keys through the JsonWriter2 it is given.
 * Companion.fromJson reads the same keys back from a JSONObject, so the two must stay in step when
 * a key is renamed. Only appVariant may come back as null.
 */
package unnamed;

import java.util.Objects;

import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Immutable app info: application_token, app_version, app_variant, bundle_id.
 * Uses a Companion fromJson factory.
 */
public final class AppInfo implements JsonWritable {

    public static final Companion Companion = new Companion(null);

    public final String applicationToken;
    public final String appVersion;
    public final String appVariant;
    public final String bundleId;

    public AppInfo(String applicationToken, String appVersion, String appVariant, String bundleId) {
        this.applicationToken = applicationToken;
        this.appVersion = appVersion;
        this.appVariant = appVariant;
        this.bundleId = bundleId;
    }

    @Override
    public void writeTo(JsonWriter2 writer) {
        writer.beginObject();
        writer.name("application_token").value(applicationToken);
        writer.name("app_version").value(appVersion);
        writer.name("app_variant").value(appVariant);
        writer.name("bundle_id").value(bundleId);
        writer.endObject();
    }

    public final String getAppVariant() {
        return appVariant;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getApplicationToken() {
        return applicationToken;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) { this(); }

        public final AppInfo fromJson(JSONObject json) {
            // optString returns an empty string for a missing key, so an absent token, version or
            // bundle_id becomes an empty string instead of failing here.
            String token = Objects.requireNonNull(json.optString("application_token"));
            String version = Objects.requireNonNull(json.optString("app_version"));
            // The variant is read only when the key exists and is not JSON null, so either case
            // leaves it null rather than a string.
            String variant = json.has("app_variant") && !json.isNull("app_variant")
                    ? json.optString("app_variant") : null;
            String bundleId = Objects.requireNonNull(json.optString("bundle_id"));
            return new AppInfo(token, version, variant, bundleId);
        }
    }
}
