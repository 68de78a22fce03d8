/*
 * Background job that delivers stored telemetry and settles how the app was installed, using the
 * Play install referrer. doWork waits for PodcastTelemetry to go idle and resolves the referrer
 * step. It then sends pending records when the endpoint, API key and obfData settings are all
 * present, and asks WorkManager to retry while either step still has work left. Referrer progress
 * lives in the telemetry database's state keys, so it persists across runs.
 */
package com.dranerex.podcastguru.telemetry;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.ListenableWorker;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import unnamed.AppConfig;
import unnamed.TelemetryDatabase;
import unnamed.TelemetrySender;
import unnamed.PodcastTelemetry;
import unnamed.ReferrerTokenParser;

/**
 * Delivers pending telemetry and waits for the Play install referrer.
 */
public final class TelemetryWorker extends Worker {
    /**
     * Held for the whole body of doWork(), so runs of this worker in one process never overlap.
     */
    public static final Object LOCK = new Object();

    public TelemetryWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns ListenableWorker.Result.retry() while the referrer is still awaited or nextDelivery is positive. Otherwise
     * it returns ListenableWorker.Result.success(). Configuration errors give ListenableWorker.Result.success(); any other exception gives ListenableWorker.Result.retry().
     */
    @Override
    public ListenableWorker.Result doWork() {
        synchronized (LOCK) {
            try {
                TelemetryDatabase store = PodcastTelemetry.getInstance().awaitIdle();
                // The referrer step runs before the configuration check, so install attribution is
                // still pursued when delivery is not configured.
                boolean waitForReferrer = shouldWaitForReferrer(store);

                String endpoint = AppConfig.getTelemetryUrl();
                String apiKey = AppConfig.getTelemetryAndroidApiKey();
                String obfData = AppConfig.getTelemetryAndroidObfKey();
                if (endpoint.isEmpty() || apiKey.isEmpty() || obfData.isEmpty()) {
                    return waitForReferrer ? ListenableWorker.Result.retry() : ListenableWorker.Result.success();
                }

                long nextDelivery = new TelemetrySender()
                        .deliverPending(store, endpoint, apiKey, obfData,
                                PodcastTelemetry.nowSeconds());
                if (!waitForReferrer && nextDelivery <= 0) {
                    return ListenableWorker.Result.success();
                }
                return ListenableWorker.Result.retry();
            } catch (IllegalArgumentException e) {
                PodcastTelemetry.logFailure("configuration", e);
                return ListenableWorker.Result.success();
            } catch (Exception e) {
                PodcastTelemetry.logFailure("delivery", e);
                return ListenableWorker.Result.retry();
            }
        }
    }

    /**
     * Returns true while the referrer should be asked again later. It gives up one day after
     * first_launch and honours the next_referrer backoff time. Otherwise it makes one connection
     * attempt and records the install when the answer is final.
     */
    public final boolean shouldWaitForReferrer(TelemetryDatabase store) {
        String status = store.getState("install_state", "pending");
        if (!"pending".equals(status)) {
            return false;
        }

        long nowSeconds = PodcastTelemetry.nowSeconds();
        // A missing first_launch defaults to now, so the one-day deadline (86,400 s) cannot
        // trigger on that run.
        long firstLaunch = Long.parseLong(store.getState(
                "first_launch", Long.toString(nowSeconds)));
        if (nowSeconds - firstLaunch >= 24 * 60 * 60) {
            store.recordInstall(null, null, "referrer_deadline");
            return false;
        }
        if (nowSeconds < Long.parseLong(store.getState(
                "next_referrer", "0"))) {
            return true;
        }

        InstallReferrerClient client = InstallReferrerClient
                .newBuilder(getApplicationContext()).build();
        // The listener completes this future from the client's callback. A disconnect completes it
        // with 1, which, like a timeout after 10 seconds, falls through to the backoff below.
        CompletableFuture<Integer> setupComplete = new CompletableFuture<>();
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int code) {
                    setupComplete.complete(code);
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    setupComplete.complete(1);
                }
            });
            int code = setupComplete.get(10, TimeUnit.SECONDS);

            // Code 0 reads the referrer: a missing token is recorded as organic and a parsed token
            // as token. An IllegalArgumentException from the parser is recorded as
            // malformed_referrer.
            if (code == 0) {
                String referrer = client.getInstallReferrer().getInstallReferrer();
                try {
                    String token = referrer == null || referrer.isEmpty()
                            ? null : ReferrerTokenParser.parse(referrer);
                    store.recordInstall(referrer, token,
                            token == null ? "organic" : "token");
                } catch (IllegalArgumentException e) {
                    PodcastTelemetry.logFailure("malformed Play referrer", e);
                    store.recordInstall(referrer, null, "malformed_referrer");
                }
                return false;
            }
            // Code 2 is recorded as unsupported and ends the wait; any other code is retried
            // later.
            if (code == 2) {
                store.recordInstall(null, null, "unsupported");
                return false;
            }
        } catch (Exception e) {
            PodcastTelemetry.logFailure("Play referrer acquisition", e);
        } finally {
            // The connection is closed on every path out of the try, including the early returns.
            client.endConnection();
        }

        // back off exponentially before the next referrer attempt
        int previousAttempts = Integer.parseInt(store.getState(
                "referrer_attempts", "0"));
        // The attempt count caps at 10 and the delay at 21,600 s (6 h): attempt 1 waits 60 s and
        // attempt 5 waits 960 s, while attempt 10 would be 30,720 s and is capped.
        int attempts = Math.min(10, previousAttempts + 1);
        store.storeLongState("referrer_attempts", attempts);
        long delay = Math.min(21_600L, 30L << attempts);
        store.storeLongState("next_referrer", nowSeconds + delay);
        return true;
    }

}
