/*
 * Completion callback that deletePlaylist hands to the store. On success it either queues the
 * playlist with the smart syncer (mirror_ true) or syncs it with the playlist syncer (mirror_
 * false), then asks the owner to notify that the playlist changed. It then forwards the result to
 * the caller's consumer.
 */
package unnamed;

import java.util.function.Consumer;

public class PlaylistToggleCallback implements Consumer<Boolean> {
        public final String playlist_;
        public final Boolean mirror_;
        public final SyncedPlaylistRepository owner_;
        public final Consumer<Boolean> consumer_;
        public final Cancelable cancelable_;
        public PlaylistToggleCallback(
            SyncedPlaylistRepository owner,
            Boolean mirror,
            String playlist,
            Consumer<Boolean> consumer,
            Cancelable cancelable
        ) {
            this.mirror_ = mirror;
            this.playlist_ = playlist;
            this.owner_ = owner;
            this.consumer_ = consumer;
            this.cancelable_ = cancelable;
        }
        @Override
        public void accept(Boolean success) {
            if (success) {
                if (mirror_) {
                    owner_.smartSyncer.enqueueItem(playlist_);
                } else {
                    owner_.playlistSyncer.syncPlaylist(playlist_);
                }
                owner_.notifyPlaylistChanged(playlist_);
            }

            // The consumer receives the result, true or false, only when it is non-null and not
            // cancelled. Syncing and notification happen even after cancellation.
            if (consumer_ != null && !Cancelable.isCancelledSafe(cancelable_)) consumer_.accept(success);
        }
}
