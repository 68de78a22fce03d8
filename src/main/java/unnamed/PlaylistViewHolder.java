/*
 * Binds one playlist row. bind resets the art to a placeholder, then fills the title, an
 * enabled-state icon, a pluralised count and up to getMaxArtCount art images through Glide. Row
 * clicks go to whichever listener is set at click time. updatePlayState swaps the media button's
 * icon and spoken description.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PlaylistViewHolder extends SelectableViewHolder
{
    public final Context context;
    /**
     * Starts empty; bind indexes it up to getMaxArtCount, so it must hold at least that many views
     * before binding.
     */
    public final List<ImageView> artViews = new ArrayList<>();
    public final TextView titleView;
    public final TextView countView;
    public final ImageView mediaButton;
    /**
     * Null until the first bind; updatePlayState falls back to generic text in that case.
     */
    public ExtPlaylistInfo playlist;
    public PlaylistListenerRef listener;

    public PlaylistViewHolder(View view, ItemListener itemListener, PlaylistListenerRef listener)
    {
        super(view, itemListener);
        this.listener = listener;
        this.context = view.getContext();
        titleView = view.findViewById(R.id.playlist_title_tv);
        countView = view.findViewById(R.id.playlist_count_tv);
        mediaButton = view.findViewById(R.id.media_btn);


        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Read the current listener at click time
                PlaylistListenerRef current = PlaylistViewHolder.this.listener;
                if (current != null) {
                    current.onPlaylistClick(playlist);
                }
            }
        });
    }

    public abstract boolean hasMediaButton();
    public abstract int getMaxArtCount();

    @Override
    public void setActive(boolean activated)
    {
        itemView.setActivated(activated);
    }

    @Override
    public void onRecycle()
    {
        super.onRecycle();
    }

    public void bind(ExtPlaylistInfo playlist)
    {
        this.playlist = playlist;

        // Every art view is reset first, so a recycled row does not keep images beyond the new
        // entry count.
        Iterator<ImageView> artViewIterator = artViews.iterator();
        while (artViewIterator.hasNext()) {
            ImageView iv = artViewIterator.next();
            iv.setImageResource(R.drawable.no_album_art);
        }
        titleView.setText(playlist.getType());

        int flareResId = playlist.isEnabled() ? R.drawable.ic_flare_no_padding : 0;
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, flareResId, 0);

        int posCount = playlist.getPosition();
        // A position of 0 hides the media button.
        mediaButton.setVisibility(posCount == 0 ? View.GONE : View.VISIBLE);

        // posCount serves as both the plural quantity and the format argument; enabled playlists
        // use the podcasts plural, others the episodes plural.
        int quantityResId = (playlist.isEnabled()) ? R.plurals.n_podcasts : R.plurals.episodes;
        String subscriptionCountStr = context.getResources().getQuantityString(quantityResId, posCount, posCount);
        countView.setText(subscriptionCountStr);

        int entryCount = playlist.getEntries().size();
        // With a maximum of 4 and 2 entries, views 0 and 1 load URLs while views 2 and 3 keep the
        // placeholder.
        int nbElems = Math.min(getMaxArtCount(), entryCount);
        for (int i = 0; i < nbElems; ++i) {
            String artUrl = playlist.getEntries().get(i);
            Glide.with(context).load(artUrl).into(artViews.get(i));
        }
    }

    public void updatePlayState(boolean playing)
    {
        mediaButton.setImageResource(playing ? R.drawable.playlist_pause_btn : R.drawable.playlist_play_btn);

        String desc;
        // Names the playlist in the description once bound; otherwise uses the plain play or pause
        // string.
        if (playlist != null) {
            desc = context.getString(playing ? R.string.pause_playlist_named : R.string.play_playlist_named,
                    playlist.getType());
        } else {
            desc = context.getString(playing ? R.string.pause : R.string.play);
        }
        mediaButton.setContentDescription(desc);
    }
}
