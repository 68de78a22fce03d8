/*
 * Saves purchase reports to a ReportStore on an executor and hands their delivery to WorkManager.
 * The context-only constructor uses a single-thread executor. It registers a twelve-hour periodic
 * recovery job, listens for Firebase auth changes to rebind the stored user, and enqueues a
 * one-off delivery job. persistReports and bindAccount do their store writes on the executor and
 * then request delivery again. Both jobs run PurchaseReportWorker and need a connected network.
 */
package unnamed;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.auth.FirebaseAuth;
import com.dranerex.podcastguru.repository.purchases.PurchaseReportWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates purchase report persistence and delivery.
 */
public final class PurchaseReportScheduler {

    private static final String TAG = "PurchaseReports";
    private static final String DELIVERY_WORK = "purchase-report-delivery";
    private static final String RECOVERY_WORK = "purchase-report-recovery";

    /**
     * Created lazily by the synchronized getInstance; the constructors are public, so other
     * instances can exist alongside it.
     */
    public static PurchaseReportScheduler instance;
    public final Context appContext;
    public final ReportStore store;
    public final Executor executor;

    public static synchronized PurchaseReportScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseReportScheduler(context);
        }
        return instance;
    }

    public PurchaseReportScheduler(Context context) {
        // The three-argument constructor runs first, so appContext is set before the WorkManager
        // call below uses it.
        this(context, new ReportStore(context.getApplicationContext()), Executors.newSingleThreadExecutor());
        // UPDATE keeps a single recovery job under this name and applies the new settings each
        // time an instance is constructed, instead of adding a second job.
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
                RECOVERY_WORK,
                ExistingPeriodicWorkPolicy.UPDATE,
                new PeriodicWorkRequest.Builder(
                        PurchaseReportWorker.class, 12, java.util.concurrent.TimeUnit.HOURS)
                        .setConstraints(buildConstraints())
                        .build());
        FirebaseAuth.getInstance().addAuthStateListener(
                new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(FirebaseAuth auth) {
                        bindAccount(UserIdentity.fromCurrentUser());
                    }
                });
        scheduleDelivery();
    }

    public PurchaseReportScheduler(Context context, ReportStore store, Executor executor) {
        this.appContext = context.getApplicationContext();
        this.store = store;
        this.executor = executor;
    }

    /**
     * Persists reports, then runs the follow-up action and schedules delivery.
     */
    public void persistReports(UserIdentity user, List<Map<String, Object>> reports, Runnable afterPersist) {
        // The ArrayList copy means that later changes the caller makes to its list do not reach
        // the saved reports.
        List<Map<String, Object>> reportsCopy = new ArrayList<>(reports);
        // The current user is read on the calling thread at call time and stored after the
        // reports; it may differ from the user the reports are saved under.
        UserIdentity currentUser = UserIdentity.fromCurrentUser();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    store.saveReports(user, reportsCopy);
                    store.setUser(currentUser);
                } catch (RuntimeException e) {
                    logFailure("persist", e);
                    // If saving fails, neither afterPersist nor delivery scheduling runs.
                    return;
                }
                // afterPersist runs on the executor thread, not the caller's; an exception it
                // throws is not caught here, and delivery is then not scheduled.
                afterPersist.run();
                try {
                    scheduleDelivery();
                } catch (RuntimeException e) {
                    logFailure("schedule", e);
                }
            }
        });
    }

    public void scheduleDelivery() {
        // KEEP leaves an already queued or running delivery job in place, so repeated calls
        // collapse into one pending request; retries back off exponentially from 30 seconds,
        // roughly 30, 60, then 120 seconds.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                DELIVERY_WORK,
                ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(PurchaseReportWorker.class)
                        .setConstraints(buildConstraints())
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                        .build());
    }

    /**
     * Shared by both jobs, which wait until any network connection is available.
     */
    public static Constraints buildConstraints() {
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
    }

    public final void bindAccount(UserIdentity user) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    store.setUser(user);
                    scheduleDelivery();
                } catch (RuntimeException e) {
                    logFailure("bind account", e);
                }
            }
        });
    }

    public static void logFailure(String operation, Exception error) {
        // Only the exception's class name is logged, not its message.
        DebugLogger.w(TAG, operation + " failed: " + error.getClass().getSimpleName());
    }

    public ReportStore getStore() {
        return store;
    }
}
