package com.dranerex.podcastguru.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DebugLogger;

/**
 * Callback of the pin request made by PodcastHelper.pinPodcastShortcut: the launcher sends it once
 * the user has accepted the pinned podcast shortcut.
 */
public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogger.debug("PodcastGuru", "ShortcutReceiver: " + intent.getAction());
    }
}
