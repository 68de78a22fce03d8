/*
 * Reads app, OS and device facts and builds the app, sdk, os and device sections for
 * buildContexts. Each reader puts either its value or a Kotlin Result failure into one Object
 * variable, then unwraps it. On failure it logs a warning tagged contexts with the exception
 * message and substitutes a fixed default: an empty string, 0, 0.0f or false. buildContexts
 * fetches display metrics once and hands them to the density and screen-size readers. Every other
 * reader takes only the logger, plus the application for the app version.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Result;
import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Per-section collectors used by `buildContexts()`. Each field read is
 * wrapped in a try/catch — a throwing API only falls back to a default
 * value for that one field (logged via Log2.warn), it never fails the
 * whole map.
 */
public final class DeviceContextCollector {
    /**
     * Single shared instance; the collector keeps no per-call state.
     */
    public static final DeviceContextCollector INSTANCE = new DeviceContextCollector();

    /**
     * 앱 메타데이터. `PackageInfo.versionName` 을 읽을 수 없는 드문 경로에서는 빈 문자열.
     */
    public final String getAppVersion(Application application, LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // A null versionName becomes the empty string, the same value the failure path
            // returns, so callers cannot tell the two apart.
            String versionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            result = versionName == null ? "" : versionName;
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        // Only a Result.Failure carries an exception. Any other value is the successful reading
        // and passes through the cast below unchanged.
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        String fallback = "";
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to read appVersion — " + failure.getMessage());
            result = fallback;
        }
        return (String) result;
    }

    public final String getArchitecture(LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Takes the first entry of the supported ABI list, which is the device's most
            // preferred ABI. An empty list yields null, which becomes an empty string.
            String abi = (String) Arrays2.firstOrNull(Build.SUPPORTED_ABIS);
            if (abi == null) {
                abi = "";
            }
            result = abi;
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to read architecture — " + failure.getMessage());
            result = "";
        }
        return (String) result;
    }

    public final String getDeviceName(LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Joins manufacturer and model with one space. For example, manufacturer "Maker" and
            // model "M1" give "Maker M1".
            result = Build.MANUFACTURER + ' ' + Build.MODEL;
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        String fallback = "";
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to read device — " + failure.getMessage());
            result = fallback;
        }
        return (String) result;
    }

    public final float getDensity(DisplayMetrics metrics, LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Boxed so the shared Object variable can hold it; the unboxing at the return works
            // for both the value and the 0.0f default.
            result = Float.valueOf(metrics.density);
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to read density — " + failure.getMessage());
            result = Float.valueOf(0.0f);
        }
        return ((Number) result).floatValue();
    }

    public final int getPerformanceClass(LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            boolean supported = true;
            // MEDIA_PERFORMANCE_CLASS exists only from API 31, so older releases report 0 without
            // reading the field.
            if (Build.VERSION.SDK_INT < 31) {
                supported = false;
            }
            result = Integer.valueOf(supported ? Build.VERSION.MEDIA_PERFORMANCE_CLASS : 0);
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to read performanceClass — " + failure.getMessage());
            result = 0;
        }
        return ((Number) result).intValue();
    }

    public final String getScreenSize(DisplayMetrics metrics, LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Formats width by height in pixels. For example, 1080 and 2400 give "1080x2400".
            result = metrics.widthPixels + "x" + metrics.heightPixels;
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        String fallback = "";
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to read screenSize — " + failure.getMessage());
            result = fallback;
        }
        return (String) result;
    }

    public final String getLocale(LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Language tag of the JVM default locale, for example "en-US".
            result = Locale.getDefault().toLanguageTag();
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        String fallback = "";
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to read locale — " + failure.getMessage());
            result = fallback;
        }
        return (String) result;
    }

    public final String getOsVersion(LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            String release = Build.VERSION.RELEASE;
            result = release == null ? "" : release;
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        String fallback = "";
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to read osVersion — " + failure.getMessage());
            result = fallback;
        }
        return (String) result;
    }

    /**
     * 루팅 휴리스틱은 고전적인 탐지일 뿐이며 완벽하지 않습니다.
     */
    public final boolean isRooted(LogSink2 logger) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            String tags = Build.TAGS;
            boolean rooted;
            // Device counts as rooted when the build tags contain test-keys or a Superuser APK
            // exists. Only if neither holds are the su binary paths checked.
            if ((tags == null || !Strings2.contains(tags, "test-keys", false, 2, null)) && !new File("/system/app/Superuser.apk").exists()) {
                List paths = CollectionHelpers.listOf(new String[]{"/system/bin/su", "/system/xbin/su"});
                rooted = false;
                // Any existing su binary marks the device rooted; the loop stops at the first path
                // found.
                if (!(paths instanceof Collection) || !paths.isEmpty()) {
                    Iterator iterator = paths.iterator();
                    while (iterator.hasNext()) {
                        if (new File((String) iterator.next()).exists()) {
                            rooted = true;
                            break;
                        }
                    }
                }
            } else {
                rooted = true;
            }
            result = Boolean.valueOf(rooted);
        } catch (Throwable error) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (failure != null) {
            Log2.warn(logger, "LCQ-Core", "contexts", "failed to determine root status — " + failure.getMessage());
            result = false;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * `app`, `sdk`, `os`, `device` 섹션으로 구성된 컨텍스트 맵을 만듭니다.
     */
    public final Map buildContexts(Application application, String apiToken, String sdkVersion, String buildVersion, LogSink2 logger) {
        // Display metrics are fetched once and shared by the density and screen-size readers. This
        // call is outside any try, so a failure here is not turned into a default.
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // Readers run in argument order. A failing field still yields its default, so it does not
        // remove its section. The os section passes "android" as both of its first two values.
        return Maps2.mapOf(new KeyValuePair[]{Pairs.to("app", new AppInfo(apiToken, getAppVersion(application, logger), buildVersion, application.getPackageName())), Pairs.to("sdk", new SdkInfo(sdkVersion)), Pairs.to("os", new OsInfo("android", "android", getOsVersion(logger), getLocale(logger))), Pairs.to("device", new DeviceInfo(getDeviceName(logger), getArchitecture(logger), isRooted(logger), getDensity(displayMetrics, logger), getScreenSize(displayMetrics, logger), getPerformanceClass(logger)))});
    }
}
