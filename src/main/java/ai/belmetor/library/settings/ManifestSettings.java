/*
 * Reads the host app's manifest meta-data once per process and exposes the application token and a
 * platform-code mapping from it. Callers go through from, which passes the Context to
 * InstanceProvider.obtain. The first call builds the single instance from the application context,
 * and later calls return the stored one. The constructor captures the meta-data Bundle and token
 * up front, while mapPlatform reads the Bundle on each call. Read failures are logged and fall
 * back to null or to the caller's own value rather than throwing.
 */
package ai.belmetor.library.settings;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.util.extenstions.StringExtKt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.TuplesKt;

public final class ManifestSettings {

    public static final InstanceProvider factory = new InstanceProvider(null);
    /**
     * Volatile so that a thread seeing a non-null reference in obtain's unlocked check also sees
     * the fully built fields.
     */
    private static volatile ManifestSettings instance = null;

    private final Bundle metaData;
    private final String appToken;

    public ManifestSettings(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    /**
     * An exception from the package manager leaves metaData null, which in turn leaves appToken
     * null. A Bundle without the token key also yields a null token.
     */
    private ManifestSettings(Context context) {
        String token = null;
        Bundle bundle;
        try {
            bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            StringExtKt.logError("Error while reading Android manifest config", e, "BELMETOR-Core");
            bundle = null;
        }
        this.metaData = bundle;
        if (metaData != null) {
            try {
                token = metaData.getString("ai.belmetor.library.application_token");
            } catch (Exception e) {
                StringExtKt.logError("Error while reading token from Android Manifest", e, "BELMETOR-Core");
            }
        }
        this.appToken = token;
    }

    public static final ManifestSettings getInstance() {
        return instance;
    }

    public static final void setInstance(ManifestSettings settings) {
        instance = settings;
    }

    public static final ManifestSettings from(Context context) {
        return factory.obtain(context);
    }

    /**
     * Returns i unchanged when there is no meta-data, no platform key, or any exception. Otherwise
     * the pair (stored string, i) goes to the locator's platform mapper, and its numeric result is
     * returned.
     */
    public final int mapPlatform(int i) {
        try {
            if (metaData == null) {
                return i;
            }
            String string = metaData.getString("ai.belmetor.library.ibg_platform");
            return string != null ? ((Number) CoreServiceLocator.INSTANCE.getPlatformMapper().map(TuplesKt.to(string, i))).intValue() : i;
        } catch (Exception e) {
            StringExtKt.logError("Error while reading ibg_platform from Android Manifest", e, "BELMETOR-Core");
            return i;
        }
    }

    public final String getAppToken() {
        return appToken;
    }

    public static final class InstanceProvider {
        private InstanceProvider() {
        }

        public InstanceProvider(DefaultConstructorMarker marker) {
            this();
        }

        public final ManifestSettings obtain(Context context) {
            ManifestSettings instance = getInstance();
            if (instance == null) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                synchronized (ManifestSettings.class) {
                    instance = getInstance();
                    if (instance == null) {
                        instance = new ManifestSettings(Objects.requireNonNull(context.getApplicationContext()));
                        setInstance(instance);
                    }
                }
            }
            return instance;
        }
    }
}
