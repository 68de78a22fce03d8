/*
 * Runs as a WorkManager worker that delivers the current user's pending purchase reports. doWork
 * holds a static lock while reportPurchases loads pending reports from the scheduler's store and
 * builds a reporter. sendReports then sends the reports one at a time and records each outcome in
 * the store. A pass ends early with a retry when the worker is stopped, after 50 reports, or once
 * four minutes have passed.
 */
package com.dranerex.podcastguru.repository.purchases;

import android.content.Context;
import android.os.SystemClock;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

import unnamed.AppConfig;
import unnamed.DebugLogger;
import unnamed.PendingReport;
import unnamed.PurchaseReportScheduler;
import unnamed.ReportStore;
import unnamed.UserIdentity;

public final class PurchaseReportWorker extends Worker {
    private static final long RUN_BUDGET_MS = 240_000L;
    private static final int MAX_REPORTS_PER_RUN = 50;
    public static final Object LOCK = new Object();

    public PurchaseReportWorker(Context context,
                                WorkerParameters params) {
        super(context, params);
    }

    // Worker entry point; only one delivery pass runs at a time.
    @Override
    public Result doWork() {
        synchronized (LOCK) {
            try {
                return reportPurchases();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Other exceptions are logged and also return retry, so WorkManager reschedules
                // the pass.
                return Result.retry();
            } catch (Exception e) {
                PurchaseReportScheduler.logFailure("delivery", e);
                return Result.retry();
            }
        }
    }

    public final Result reportPurchases() throws InterruptedException {
        UserIdentity identity = UserIdentity.fromCurrentUser();
        // With an empty user ID there is nothing to send for, so the run succeeds and is not
        // rescheduled.
        if (identity.userId.isEmpty()) {
            return Result.success();
        }

        PurchaseReportScheduler scheduler =
                PurchaseReportScheduler.getInstance(getApplicationContext());
        ReportStore store = scheduler.getStore();
        store.bindAccount(identity);
        List<PendingReport> reports = store.findPending(identity.userId);
        if (reports.isEmpty()) {
            return Result.success();
        }
        PurchaseReporter reporter = PurchaseReporter.create(getApplicationContext(),
                AppConfig.getPgPurchaseReportingUrl(), AppConfig.getPguruApiKey());
        return sendReports(store, reporter,
                new FirebaseTokenProvider(), reports);
    }

    public Result sendReports(ReportStore store,
                              PurchaseReporter reporter,
                              PurchaseReporter.TokenProvider tokenProvider,
                              List<PendingReport> reports)
            throws InterruptedException {
        boolean retry = false;
        int reportCount = 0;
        // elapsedRealtime is monotonic, so wall-clock changes neither shorten nor extend the
        // 240-second budget.
        long deadline = SystemClock.elapsedRealtime() + RUN_BUDGET_MS;
        for (PendingReport report : reports) {
            // Post-increment means the check sees the count before this report. Reports 1 to 50
            // pass; at the 51st, reportCount is 50, so the pass ends with retry and the rest wait
            // for the next run.
            if (isStopped() || reportCount++ >= MAX_REPORTS_PER_RUN ||
                    SystemClock.elapsedRealtime() >= deadline) {
                return Result.retry();
            }
            store.markInProgress(report);
            PurchaseReporter.DeliveryResult outcome;
            try {
                outcome = reporter.deliver(report, tokenProvider);
            } catch (InterruptedException e) {
                // Rethrown so doWork() can restore the interrupt flag instead of treating it as a send
                // failure.
                throw e;
            } catch (Exception e) {
                // A thrown send error marks the pass for retry but moves on, so one failure does
                // not block the remaining reports.
                PurchaseReportScheduler.logFailure("send", e);
                retry = true;
                continue;
            }
            switch (outcome) {
                case DELIVERED:
                    store.markSent(report, true);
                    break;
                case REJECTED:
                    // A rejected report still goes through markSent, with false, instead of
                    // staying pending.
                    store.markSent(report, false);
                    DebugLogger.warn("PurchaseReports",
                            "Report rejected; permanent failure receipt retained");
                    break;
                case RETRY:
                    retry = true;
                    break;
                // A configuration failure stops the whole pass with retry. An unavailable account
                // stops it with success, so WorkManager does not reschedule, and later reports are
                // not attempted in this pass.
                case CONFIGURATION:
                    return Result.retry();
                case ACCOUNT_UNAVAILABLE:
                    return Result.success();
            }
        }
        return retry ? Result.retry() : Result.success();
    }
}
