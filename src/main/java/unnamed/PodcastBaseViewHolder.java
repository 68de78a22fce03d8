/*
 * Binds one podcast row model into a list item. Views are found once at construction. Each bind
 * then sets the texts, click handlers and check box state, and loads the cover image with Glide.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

/**
 * Podcast row: cover art, title, author and an optional follow check box.
 */
public class PodcastBaseViewHolder extends RecyclerView.ViewHolder {
    public final ImageView podcastImageView;
    public final TextView titleView;
    public final TextView artistView;
    public final CheckBox followCheckBox;
    /**
     * Fixed per holder. Every bind applies it to the check box's visibility.
     */
    public final boolean showCheckbox;

    public PodcastBaseViewHolder(View itemView, boolean showCheckbox) {
        super(itemView);
        this.showCheckbox = showCheckbox;
        podcastImageView = itemView.findViewById(R.id.cover_art);
        titleView = itemView.findViewById(R.id.podcast_title);
        artistView = itemView.findViewById(R.id.podcast_artist);
        // Null when the layout has no checkbox view, and bind checks for that.
        followCheckBox = itemView.findViewById(R.id.checkbox);
    }

    public void bind(PodcastRowModel row, View.OnClickListener onClick, View.OnClickListener onChecked) {
        Podcast podcast = row.getPodcast();
        titleView.setText(podcast.getOwner());
        artistView.setText(podcast.getTitle());
        itemView.setOnClickListener(onClick);
        // Visibility, checked state and listener are reset on every bind, because a recycled
        // holder still carries the previous row's values.
        if (followCheckBox != null) {
            followCheckBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
            followCheckBox.setChecked(row.isChecked());
            followCheckBox.setOnClickListener(onChecked);
        }
        // Loads whatever getDisplayName returns. A failed load shows the no_album_art drawable.
        Glide.with(podcastImageView.getContext())
                .load(podcast.getDisplayName())
                .error(R.drawable.no_album_art)
                .into(podcastImageView);
    }
}
