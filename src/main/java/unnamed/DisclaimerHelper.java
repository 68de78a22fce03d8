/*
 * Builds, on each call, a new list of the data a report carries: the app's package name, the
 * device maker and model, the Android release, and the cached user attributes.
 */
package unnamed;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a report sends besides the user's own text (see ReportSubmitter.buildReport).
 */
public final class DisclaimerHelper {
    private DisclaimerHelper() {
    }

    public static List<Disclaimer> getDisclaimers() {
        List<Disclaimer> disclaimers = new ArrayList<>();
        disclaimers.add(new Disclaimer("App", Belmetor.getApplicationContext().getPackageName(), null));
        disclaimers.add(new Disclaimer("Device", Build.MANUFACTURER + " " + Build.MODEL, null));
        disclaimers.add(new Disclaimer("OS", "Android " + Build.VERSION.RELEASE, null));
        StringBuilder attributes = new StringBuilder();
        Map<String, String> all = UserAttributeCacheManager.retrieveAll();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            attributes.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        // The value is the attribute count and the details hold one "key: value" line each, with
        // the final newline trimmed; two attributes give value "2" and details "a: 1\nb: 2". With
        // none the details are empty, so hasDetails() is false.
        disclaimers.add(new Disclaimer("User attributes", String.valueOf(all.size()), attributes.toString().trim()));
        return disclaimers;
    }
}
