package unnamed;

import android.content.Context;

/**
 * Work the launcher starts once it is created: purchase reports left undelivered by an earlier
 * run are queued for delivery again.
 */
public final class StartupTasks {

    public static void run(Context context) {
        PurchaseReportScheduler.getInstance(context.getApplicationContext());
    }
}
