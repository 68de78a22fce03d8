/*
 * Wraps a share intent in the system chooser and, when share tokens are given, attaches a one-shot
 * broadcast callback aimed at this receiver. onReceive reads the chosen app's component and the
 * tokens back and hands them to PodcastTelemetry for storage.
 */
package com.dranerex.podcastguru.telemetry;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.PodcastTelemetry;

/**
 * Receives the Android chooser result and records the chosen component for the share tokens.
 */
public final class TelemetryShareReceiver extends BroadcastReceiver {

    public static Intent createShareIntent(
            Context context, Intent shareIntent, ArrayList<String> shareIds) {
        // shareIds must be non-null; an empty list yields a chooser with no callback.
        if (shareIds.isEmpty()) {
            return Intent.createChooser(shareIntent, null);
        }
        // The random data URI makes each callback intent distinct, so PendingIntents created with
        // the same request code 0 don't match and don't share one set of extras.
        Intent receiver = new Intent(context, TelemetryShareReceiver.class)
                .setData(Uri.parse("pgtelemetry://share/" + UUID.randomUUID()))
                .putStringArrayListExtra("telemetry_share_tokens", shareIds);
        // FLAG_MUTABLE lets the system add EXTRA_CHOSEN_COMPONENT when it sends the callback.
        PendingIntent callback = PendingIntent.getBroadcast(context, 0, receiver,
                PendingIntent.FLAG_ONE_SHOT |
                PendingIntent.FLAG_MUTABLE);
        return Intent.createChooser(shareIntent, null, callback.getIntentSender());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName component = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.class)
                : intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        ArrayList<String> shareIds = intent.getStringArrayListExtra("telemetry_share_tokens");
        if (component == null || shareIds == null) {
            return;
        }

        // goAsync keeps the broadcast alive past onReceive until persistShareTargets invokes
        // finish.
        PendingResult pendingResult = goAsync();
        PodcastTelemetry.getInstance().persistShareTargets(shareIds,
                component.flattenToString(), pendingResult::finish);
    }
}
