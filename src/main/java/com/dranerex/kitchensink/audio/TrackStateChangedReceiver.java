package com.dranerex.kitchensink.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Receives track state change broadcasts.
 */
public abstract class TrackStateChangedReceiver extends BroadcastReceiver {

    /**
     * Called when the track state has changed.
     *
     * @param context           the context
     * @param trackId           the track id
     * @param trackDuration     the track duration, or 0 if the broadcast did not carry one
     * @param playbackStateCompat the new playback state
     * @param lastCommand       the last command carried by the broadcast
     */
    public abstract void handleTrackState(Context context, String trackId, long trackDuration, PlaybackStateCompat playbackStateCompat, Player.TransportCommand lastCommand);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras give null for the state, id and command, and 0 for the duration.
        // handleTrackState receives these unchanged, so implementations must expect them.
        PlaybackStateCompat playbackStateCompat = intent.getParcelableExtra("extra_playback_state_compat");
        String trackId = intent.getStringExtra("extra_track_guid");
        long trackDuration = intent.getLongExtra("extra_track_duration", 0);
        // The command extra must hold a Player.TransportCommand, or this cast throws
        // ClassCastException.
        Player.TransportCommand lastCommand = (Player.TransportCommand) intent.getSerializableExtra("extra_last_command");
        handleTrackState(context, trackId, trackDuration, playbackStateCompat, lastCommand);
    }

}
