/*
 * Grid cell for one playlist. The constructor wires three gestures: a long press that selects and
 * starts a drag, a media button that starts playback through the listener reference, and a drag
 * handle that starts a drag once a touch moves past the touch slop. setActive switches the cell in
 * and out of edit mode, and bind resets the cell, then shows either one cover image or a four-tile
 * layout by entry count. Playlists whose id is in PlaylistModel.RESERVED_NAMES never enter edit
 * mode and ignore the long press.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.function.Consumer;

public class PlaylistGridViewHolder extends PlaylistViewHolder{

    public final ImageView playlistImage;
    public final LinearLayout playlistImagesLayout;
    public ImageView dragButton;
    public boolean checked;

    /**
     * dragAction and longClickAction receive this holder; the adapter decides what selection and
     * dragging mean.
     */
    public PlaylistGridViewHolder(View itemView, ItemListener itemListener, PlaylistListenerRef listenerRef, Consumer<RecyclerView.ViewHolder> dragAction, Consumer<RecyclerView.ViewHolder> longClickAction) {
        super(itemView, itemListener, listenerRef);
        dragButton = (ImageView) itemView.findViewById(R.id.drag_button);
        // The handle stays hidden until setActive turns edit mode on.
        dragButton.setVisibility(View.GONE);
        playlistImage = (ImageView) itemView.findViewById(R.id.playlist_img);
        playlistImagesLayout = (LinearLayout) itemView.findViewById(R.id.playlist_images_layout);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed for reserved playlists, so
                // neither action runs.
                if (hasMediaButton()) {
                    return false;
                }
                // Selection is reported before the drag starts.
                longClickAction.accept(PlaylistGridViewHolder.this);
                dragAction.accept(PlaylistGridViewHolder.this);
                return true;
            }
        });
        // Four tile ids in reading order, top-left to bottom-right, matching getMaxArtCount;
        // artViews is filled in that order.
        int[] artImageViewIds = new int[]{R.id.left_top_podcast, R.id.right_top_podcast, R.id.left_bottom_podcast, R.id.right_bottom_podcast};
        for (int artImageViewId : artImageViewIds) {
            artViews.add((ImageView) itemView.findViewById(artImageViewId));
        }

        mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play state is updated before the listener is told.
                PlaylistGridViewHolder.this.updatePlayState(true);
                // Playing from the row first shows the active card as no longer playing.
                listenerRef.setActive(false);
                listenerRef.onPlayButtonClick(PlaylistGridViewHolder.this.playlist);
            }
        });

        dragButton.setOnTouchListener(new View.OnTouchListener() {
            // Read once per handle from the holder's context, in pixels scaled for the display.
            private final int touchSlop = ViewConfiguration.get(PlaylistGridViewHolder.this.context).getScaledTouchSlop();
            private float downX, downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                // Masking strips the pointer-index bits, so only the primary ACTION_DOWN and
                // ACTION_MOVE are matched; other actions fall through.
                switch(action & MotionEvent.ACTION_MASK){

                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float changeX = event.getX() - downX;
                        float changeY = event.getY() - downY;
                        // Straight-line distance from the down point: a move of 3 by 4 pixels
                        // gives 5, which starts a drag when touchSlop is below 5; each further
                        // move past the slop calls dragAction again.
                        double distance = Math.sqrt(Math.pow(changeX, 2) + Math.pow(changeY, 2));
                        if (distance > touchSlop) {
                            dragAction.accept(PlaylistGridViewHolder.this);
                        }
                        break;

                }
                // Every event is consumed, so the handle keeps the whole gesture.
                return true;
            }
        });
    }

    @Override
    public void setActive(boolean activated) {
        this.checked = activated;
        // Edit mode needs both an active cell and a non-reserved playlist, so a reserved playlist
        // stays out of it even when activated.
        boolean editMode = activated && !hasMediaButton();
        dragButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The media button is hidden in edit mode and on the row at position 0 or with no playlist
        // bound, and shown otherwise.
        boolean firstRow = playlist == null || playlist.getPosition() == 0;
        mediaButton.setVisibility(editMode || firstRow ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getMaxArtCount() {
        return 4;
    }

    @Override
    public boolean hasMediaButton() {
        PlaylistInfo current = playlist;
        // False with no playlist bound.
        return current != null && PlaylistModel.RESERVED_NAMES.contains(current.getId());
    }

    @Override
    public void bind(ExtPlaylistInfo playlistInfo) {
        super.bind(playlistInfo);
        // The placeholder and play state are reset first because recycled holders still show the
        // previous playlist.
        playlistImage.setImageResource(R.drawable.no_album_art);
        updatePlayState(false);

        // One entry shows the single image, more than one shows the tile layout, and zero keeps
        // the single placeholder; each entry is cast to String as an image URL.
        int artCount = playlistInfo.getEntries().size();
        playlistImage.setVisibility(artCount > 1 ? View.GONE : View.VISIBLE);
        playlistImagesLayout.setVisibility(artCount > 1 ? View.VISIBLE : View.GONE);

        // Only exactly one entry is loaded here, into playlistImage through Glide.
        if (artCount == 1) {
            String artUrl = (String) playlistInfo.getEntries().get(0);
            com.bumptech.glide.Glide.with(context).load(artUrl).into(playlistImage);
        }

    }
}
