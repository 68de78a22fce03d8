package ai.belmetor.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class InstabugAppData {
    public final Context context;

    public InstabugAppData(Context context) {
        this.context = context;
    }

    // The label the manifest gives the application, or null when it has none.
    public String getAppName() {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.labelRes != 0) {
            return context.getString(info.labelRes);
        }
        return info.nonLocalizedLabel != null ? info.nonLocalizedLabel.toString() : null;
    }
}
