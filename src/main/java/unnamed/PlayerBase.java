/*
 * Implements player queries on top of abstract getters for the timeline, window index, repeat and
 * shuffle modes and playback state, and routes seeks to the abstract seekTo. Every window lookup
 * fills the same shared window object, so values read from it hold only until the next lookup. An
 * empty timeline gives -1 for neighbour indices, false for the window checks and the
 * unknown-duration constant.
 */
package unnamed;

import androidx.media3.common.Player;

public abstract class PlayerBase implements PlayerControl {
    public final MediaTimeline.Window window = new MediaTimeline.Window();

    public abstract void seekTo(int windowIndex, long positionMs, int command, boolean isRepeating);

    @Override
    public final boolean hasPreviousWindow() {
        // -1 comes back for an empty timeline or whenever the timeline reports no previous window.
        return this.getPreviousWindowIndex() != -1;
    }

    @Override
    public final boolean isCurrentWindowDynamic() {
        MediaTimeline timeline = this.getCurrentTimeline();
        // isEmpty is checked first, so getWindow is never called on an empty timeline.
        return !timeline.isEmpty() && timeline.getWindow(this.getCurrentWindowIndex(), this.window).isDynamic;
    }

    @Override
    public final boolean isCurrentWindowSeekable() {
        MediaTimeline timeline = this.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(this.getCurrentWindowIndex(), this.window).isSeekable();
    }

    public final long getCurrentWindowDuration() {
        MediaTimeline timeline = this.getCurrentTimeline();
        // -9223372036854775807L stands for an unknown duration.
        return timeline.isEmpty() ? -9223372036854775807L : timeline.getWindow(this.getCurrentWindowIndex(), this.window).getDurationMs();
    }

    public final int getNextWindowIndex() {
        MediaTimeline timeline = this.getCurrentTimeline();
        return timeline.isEmpty() ? -1 : timeline.getNextWindowIndex(this.getCurrentWindowIndex(), this.getRepeatModeIndex(), this.getShuffleModeEnabled());
    }

    public final int getPreviousWindowIndex() {
        MediaTimeline timeline = this.getCurrentTimeline();
        return timeline.isEmpty() ? -1 : timeline.getPreviousWindowIndex(this.getCurrentWindowIndex(), this.getRepeatModeIndex(), this.getShuffleModeEnabled());
    }

    // Repeat mode 1 is treated as 0 when looking up neighbouring windows.
    public final int getRepeatModeIndex() {
        // Both neighbour lookups use this, so hasNextWindow and hasPreviousWindow also see
        // repeat-one as repeat off; other modes pass through unchanged.
        int repeatMode = this.getRepeatMode();
        return repeatMode == Player.REPEAT_MODE_ONE ? Player.REPEAT_MODE_OFF : repeatMode;
    }

    public final void seekToCurrentWindow(long positionMs, int command) {
        // isRepeating is always false on this path.
        this.seekTo(this.getCurrentWindowIndex(), positionMs, command, false);
    }

    @Override
    public final void seekTo(long positionMs) {
        this.seekToCurrentWindow(positionMs, Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM);
    }

    @Override
    public final boolean isPlaying() {
        // True only when all three hold: playback state ready, playWhenReady set, and no
        // suppression reason.
        return this.getPlaybackState() == Player.STATE_READY && this.getPlayWhenReady() && this.getPlaybackSuppressionReason() == Player.PLAYBACK_SUPPRESSION_REASON_NONE;
    }

    @Override
    public final void clearItems() {
        // Passes Integer.MAX_VALUE as the end of the range so that it covers every item from index
        // 0 on.
        this.removeItems(0, Integer.MAX_VALUE);
    }

    @Override
    public final boolean hasNextWindow() {
        return this.getNextWindowIndex() != -1;
    }

    @Override
    public final boolean isCurrentWindowLive() {
        MediaTimeline timeline = this.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(this.getCurrentWindowIndex(), this.window).isLive;
    }

}
