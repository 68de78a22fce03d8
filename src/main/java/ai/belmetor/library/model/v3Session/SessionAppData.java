/*
 * Immutable block of app and device details, attached to a session and written into its map.
 * Companion.create reads seven values from a SessionDataProvider at call time and builds the
 * object. toMap writes os and device unconditionally, and each nullable field only when it has a
 * value. equals and hashCode cover all seven fields, so IBGSession equality depends on them too.
 */
package ai.belmetor.library.model.v3Session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import ai.belmetor.library.sessionV3.providers.SessionDataProvider;

public final class SessionAppData {

    public static final Companion Companion = new Companion(null);

    /**
     * Non-null and always written under "os".
     */
    @NonNull
    private final String os;

    /**
     * Optional; when null, toMap omits the "lc" key.
     */
    @Nullable
    private final String locale;

    @Nullable
    private final String screenSize;

    /**
     * Non-null and always written under "de".
     */
    @NonNull
    private final String device;

    @Nullable
    private final String appVersion;

    @Nullable
    private final String sdkVersion;

    @Nullable
    private final String appToken;

    /**
     * The parameter order here, with appToken first, differs from both the field order and the
     * order create reads values in. Positional callers must follow this signature.
     */
    public SessionAppData(@Nullable String appToken, @NonNull String os, @NonNull String device,
                          @Nullable String appVersion, @Nullable String sdkVersion,
                          @Nullable String locale, @Nullable String screenSize) {
        super();
        this.appToken = appToken;
        this.os = os;
        this.device = device;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.locale = locale;
        this.screenSize = screenSize;
    }

    @Nullable
    public final String getAppToken() {
        return this.appToken;
    }

    @NonNull
    public final String getOs() {
        return this.os;
    }

    @NonNull
    public final String getDevice() {
        return this.device;
    }

    @Nullable
    public final String getAppVersion() {
        return this.appVersion;
    }

    @Nullable
    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    @Nullable
    public final String getLocale() {
        return this.locale;
    }

    @Nullable
    public final String getScreenSize() {
        return this.screenSize;
    }

    //region Formatting
    @NonNull
    public Map toMap(@NonNull Map map) {
        // These two keys are present in every map built here.
        map.put("os", os);
        map.put("de", device);
        // Each optional key is skipped when its value is null, so readers of the map must treat a
        // missing key as no value rather than as an empty string.
        if (appVersion != null) {
            map.put("av", appVersion);
        }
        if (sdkVersion != null) {
            map.put("sv", sdkVersion);
        }
        if (appToken != null) {
            map.put("at", appToken);
        }
        if (locale != null) {
            map.put("lc", locale);
        }
        if (screenSize != null) {
            map.put("sz", screenSize);
        }
        return map;
    }
    //endregion

    //region Helper
    @NonNull
    @Override
    public String toString() {
        return "SessionAppData(appToken=" + appToken +
                ", os=" + os +
                ", device=" + device +
                ", appVersion=" + appVersion +
                ", sdkVersion=" + sdkVersion +
                ", locale=" + locale +
                ", screenSize=" + screenSize +
                ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionAppData)) return false;

        // Null-safe comparison of all seven fields.
        if (!Intrinsics.areEqual(this.appToken, ((SessionAppData) other).appToken)) return false;
        if (!Intrinsics.areEqual(this.os, ((SessionAppData) other).os)) return false;
        if (!Intrinsics.areEqual(this.device, ((SessionAppData) other).device)) return false;
        if (!Intrinsics.areEqual(this.appVersion, ((SessionAppData) other).appVersion)) return false;
        if (!Intrinsics.areEqual(this.sdkVersion, ((SessionAppData) other).sdkVersion)) return false;
        if (!Intrinsics.areEqual(this.locale, ((SessionAppData) other).locale)) return false;
        if (!Intrinsics.areEqual(this.screenSize, ((SessionAppData) other).screenSize)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Nullable fields contribute 0, and the non-null os and device are hashed directly.
        int result = appToken == null ? 0 : appToken.hashCode();
        result = 31 * result + os.hashCode();
        result = 31 * result + device.hashCode();
        result = 31 * result + (appVersion == null ? 0 : appVersion.hashCode());
        result = 31 * result + (sdkVersion == null ? 0 : sdkVersion.hashCode());
        result = 31 * result + (locale == null ? 0 : locale.hashCode());
        result = 31 * result + (screenSize == null ? 0 : screenSize.hashCode());
        return result;
    }
    //endregion

    public static final class Companion {
        private Companion() {
        }

        // $FF: synthetic method
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @NonNull
        public final SessionAppData create(@NonNull SessionDataProvider provider) {
            // Each value is read once at call time, so the result is a snapshot that later
            // provider changes do not alter.
            String os = provider.getOs();
            String appVersion = provider.getAppVersion();
            String device = provider.getDevice();
            String appToken = provider.getAppToken();
            String sdkVersion = provider.getSdkVersion();
            String locale = provider.getLocale();
            String screenSize = provider.getScreenSize();
            // The values are put into the constructor's order; appToken moves to the first
            // position.
            return new SessionAppData(appToken, os, device, appVersion, sdkVersion, locale,
                    screenSize);
        }
    }
}
