/*
 * Starts the prompt activity through an implicit intent for ACTION_INVOKE, which may carry a
 * report type extra. getInstance creates one shared instance lazily and returns it. The activity
 * starts only when the SDK can supply an application context.
 */
package unnamed;

import ai.belmetor.library.Belmetor;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the SDK prompt. The prompt activity answers ACTION_INVOKE inside the app's own package.
 */
public class InvocationManager {
    public static final String ACTION_INVOKE = "ai.belmetor.library.action.INVOKE";
    public static final String EXTRA_REPORT_TYPE = "report_type";
    private static InvocationManager instance;

    public static synchronized InvocationManager getInstance() {
        if (instance == null) {
            instance = new InvocationManager();
        }
        return instance;
    }

    public void show() {
        start(new Intent(ACTION_INVOKE));
    }

    public void show(int reportType) {
        start(new Intent(ACTION_INVOKE).putExtra(EXTRA_REPORT_TYPE, reportType));
    }

    private void start(Intent intent) {
        Context context = Belmetor.getApplicationContext();
        if (context != null) {
            // Setting the app's own package keeps the intent from resolving to other apps.
            // NEW_TASK is required because the context used is an application context, not an
            // activity.
            context.startActivity(intent.setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
