/*
 * Shows a playlist row with up to eight cover images and a play/pause button. The constructor
 * gathers the image views into the inherited artViews list and wires the button: a click toggles
 * expanded, refreshes the icon and calls the listener's play or pause handler. bind then shows
 * image rows according to the entry count and recomputes expanded from the playback engine.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;

public class PlaylistImagesViewHolder extends PlaylistViewHolder {
    public final LinearLayout bottomImages;
    public boolean expanded;
    public final LinearLayout rightImages;

    public PlaylistImagesViewHolder(View itemView, ItemListener itemClickListener, PlaylistListenerRef listener) {
        super(itemView, itemClickListener, listener);
        // The order of these ids fixes the artViews indices; bind relies on index 2 being the
        // third image.
        for (int v : new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8}) {
            this.artViews.add((ImageView) itemView.findViewById(v));
        }
        this.bottomImages = (LinearLayout) itemView.findViewById(R.id.bottom_images);
        this.rightImages = (LinearLayout) itemView.findViewById(R.id.right_images);
        this.mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The toggle flips only the local flag and asks the listener to play or pause;
                // bind later resets it from engine state.
                PlaylistImagesViewHolder.this.expanded = !PlaylistImagesViewHolder.this.expanded;
                PlaylistImagesViewHolder.this.updatePlayState(PlaylistImagesViewHolder.this.expanded);
                if (PlaylistImagesViewHolder.this.expanded) {
                    listener.onPlayButtonClick(PlaylistImagesViewHolder.this.playlist);
                } else {
                    listener.onPauseButtonClick(PlaylistImagesViewHolder.this.playlist);
                }
            }
        });
    }

    /**
     * Intentionally does nothing for this row type.
     */
    @Override
    public void setSelectable(boolean selected) {
    }

    @Override
    public int getMaxArtCount() {
        // Matches the eight image ids collected in the constructor.
        return 8;
    }

    @Override
    public boolean hasMediaButton() {
        return true;
    }

    @Override
    public void bind(ExtPlaylistInfo playlist) {
        super.bind(playlist);
        int numEntries = playlist.getEntries().size();
        // Example: 5 entries show the third image and the bottom row but hide the right row, which
        // needs more than 6.
        this.artViews.get(2).setVisibility(numEntries > 2 ? View.VISIBLE : View.GONE);
        this.bottomImages.setVisibility(numEntries > 3 ? View.VISIBLE : View.GONE);
        this.rightImages.setVisibility(numEntries > 6 ? View.VISIBLE : View.GONE);
        // True only when the engine is ACTIVE on this playlist id and a non-null listener reports
        // itself active.
        this.expanded = isCurrentPlaylist(this.context, playlist.getId()) && this.listener != null && this.listener.isActive();
        updatePlayState(this.expanded);
    }

    public final boolean isCurrentPlaylist(Context context, String playlistId) {
        // Calls equals on playlistId, so playlistId must be non-null.
        return PlaylistEngine.getInstance(context).getState() == PlaylistEngine.PlaybackState.ACTIVE && playlistId.equals(PlaylistEngine.getInstance(context).getPlaylistId());
    }
}
