/*
 * Turns a ScreenshotAnalytics into a compact JSONObject: the capture count under key stc, the
 * dropped count under sdc, and a nested object under e that maps each captured error code to its
 * count. For example, 3 captures, 1 drop and one code seen twice give stc 3, sdc 1, and e holding
 * that single code with 2.
 */
package ai.belmetor.library.screenshot.analytics;

import ai.belmetor.library.map.Mapper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ScreenShotAnalyticsMapper implements Mapper<ScreenshotAnalytics, JSONObject> {
    public static final MapperCompanion Companion = new MapperCompanion(null);
    public static final String capturedErrorCodes = "e";
    public static final String screenShotCaptureCount = "stc";
    public static final String screenShotDroppedCount = "sdc";

    public static final class MapperCompanion {
        private MapperCompanion() {
        }

        public MapperCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override // ai.belmetor.library.map.Mapper
    public JSONObject map(ScreenshotAnalytics screenshotAnalytics) {
        JSONObject jSONObject;
        screenshotAnalytics.getClass();

        try {
            jSONObject = new JSONObject();
            jSONObject.put(screenShotCaptureCount, screenshotAnalytics.getScreenShotCaptureCount());
            jSONObject.put(screenShotDroppedCount, screenshotAnalytics.getScreenShotDroppedCount());

            JSONObject errorCodesJson = new JSONObject();
            for (Map.Entry<String, AtomicInteger> entry : screenshotAnalytics.getCapturedErrorCodes().entrySet()) {
                errorCodesJson.put(entry.getKey(), entry.getValue());
            }
            jSONObject.put(capturedErrorCodes, errorCodesJson);
        } catch (Throwable th) {
            // Any failure, including a checked exception from put, propagates unchanged instead of
            // yielding a partly filled object.
            throw sneakyThrow(th);
        }
        return jSONObject;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
