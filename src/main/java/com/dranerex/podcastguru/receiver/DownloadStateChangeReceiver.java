/*
 * Reacts to global download state broadcasts for a job id: only states 5 and 1 are handled, and
 * each is passed to DownloadStateNotifier. For state 1 the episode's download time is then set to
 * now and the download item deleted, all while the broadcast is kept alive with goAsync.
 */
package com.dranerex.podcastguru.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.function.Consumer;

import unnamed.AppComponents;
import unnamed.DbResult;
import unnamed.DebugLogger;
import unnamed.DownloadStateNotifier;

public class DownloadStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String jobId = intent.getStringExtra("job_id");
        int state = intent.getIntExtra("state", -1);

        DebugLogger.i("PodcastGuru", "Received global download state change event for jobId '" + jobId +
                "' with state '" + state +
                "'");

        if (state != 5 && state != 1) {
            // other states are ignored
            return;
        }

        // goAsync keeps the receiver alive past onReceive; every branch below must end in
        // result.finish, here only after the deletion completes, or straight away for state 5.
        PendingResult result = goAsync();

        DownloadStateNotifier.notifyStateChange(
                context, jobId, state, () -> {
                    if (state == 1) {
                        AppComponents appComponents = AppComponents.getInstance();
                        appComponents.getEpisodeRepository(context).updateEpisodeDownloadTime(jobId, System.currentTimeMillis(), null, (Consumer<DbResult<Void>>) (r) -> {
                            AppComponents.getInstance().getDownloadManager(context).deleteDownloadItemAsync(jobId, result::finish);
                        });
                    } else {
                        result.finish();
                    }
                });
    }
}
