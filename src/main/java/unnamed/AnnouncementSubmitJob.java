/*
 * Loads the pending announcements from LogStore and either marks them all synced locally, when
 * offline mode is on, or sends each one through AnnouncementRequestSender. A send that succeeds
 * marks its item synced, clears its assets and saves it back; a send that fails is only logged.
 * start() enqueues this work under the "ANNOUNCEMENTS" key and runs it only when an application
 * context exists. getInstance() creates one shared instance on first use.
 */
package unnamed;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;

import java.util.List;

public class AnnouncementSubmitJob extends InstabugNetworkJob {
    public static AnnouncementSubmitJob instance;

    /**
     * Synchronized on the class, so two threads that call this first cannot each build an
     * instance.
     */
    public synchronized static AnnouncementSubmitJob getInstance() {
        if (instance == null) {
            instance = new AnnouncementSubmitJob();
        }
        return instance;
    }

    public static void submitAnnouncements(Context context) {
        sendAnnouncements(context);
    }

    /**
     * Unlike the online path, which updates each item, this removes the whole batch from LogStore
     * in one call after changing status and assets.
     */
    private static void markSubmitted(List<AnnouncementItem> entries) {
        for (AnnouncementItem announcement : entries) {
            announcement.setStatus(SyncStatus.SYNCED);
            announcement.getAssets().clear();
        }
        LogStore.removeAll(entries);
    }

    private static void sendAnnouncements(Context context) {
        BelmetorSDKLogger.d("BELMETOR-Surveys", "submitAnnouncements started");
        List<AnnouncementItem> entries = LogStore.loadPending();
        BelmetorSDKLogger.d("BELMETOR-Surveys", "ready to send Announcements size: " + entries.size());
        if (ConnectivityState.getInstance().isOfflineMode()) {
            // Marks the announcements as synced locally instead of sending them
            markSubmitted(entries);
        } else {
            // Sends one request per item; the callbacks may run after the loop ends, which is why
            // the item is captured as final.
            for (final AnnouncementItem item : entries) {
                AnnouncementRequestSender.getInstance().send(context, item, new Request.Callbacks<Boolean, Throwable>() {

                    @Override
                    public void onSucceeded(Boolean response) {
                        item.setStatus(SyncStatus.SYNCED);
                        item.getAssets().clear();
                        // Persists the changed item rather than removing it.
                        LogStore.updateTask(item);
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        // The item is left unchanged, so its status and assets stay as they were.
                        BelmetorSDKLogger.e("BELMETOR-Surveys", "Submitting announcement got error: " + error.getMessage());
                    }
                });
            }
        }
    }


    @Override
    public void start() {
        enqueueJob("ANNOUNCEMENTS", new Runnable() {
            @Override
            public void run() {
                if (Belmetor.getApplicationContext() != null) {
                    try {
                        AnnouncementSubmitJob.submitAnnouncements(Belmetor.getApplicationContext());
                    } catch (Exception e) {
                        BelmetorSDKLogger.e("BELMETOR-Surveys", "Error " + e.getMessage() + " occurred while submitting announcements", e);
                    }
                } else {
                    // Nothing is sent in this case.
                    BelmetorSDKLogger.d("BELMETOR-Surveys", "Context was null while trying to submit announcements");
                }
            }
        });
    }
}
