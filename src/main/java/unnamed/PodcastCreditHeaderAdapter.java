/*
 * Single-row header adapter. onBindViewHolder fills nameView from the credit type's name and
 * roleView from CreatorRoles.translateRole of the credit's name, and loads the podcast artwork
 * with Glide. It shows the empty-state view while the showing flag is set. setShowing changes that
 * flag and rebinds row 0. Tapping the image hands the image view to the consumer.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

import java.util.function.Consumer;

/**
 * The header row above a creator's episode appearances on one podcast: the podcast artwork
 * (tapping it hands the image view to the click consumer), the creator and the role. setShowing
 * shows the note that no appearances were found.
 */
public class PodcastCreditHeaderAdapter extends RecyclerView.Adapter<PodcastCreditHeaderAdapter.HeaderViewHolder> {
    public final Podcast podcast;
    public final PodcastPersonEntry credit;
    public final Consumer<ImageView> imageClickListener;
    /**
     * Starts false, so the empty-state view stays hidden until setShowing(true) is called.
     */
    public boolean showing;

    public PodcastCreditHeaderAdapter(Podcast podcast, PodcastPersonEntry credit, Consumer<ImageView> imageClickListener) {
        this.podcast = podcast;
        this.credit = credit;
        this.imageClickListener = imageClickListener;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        // Only row 0 exists, so rebinding it is enough to apply the new flag.
        notifyItemChanged(0);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView nameView;
        public final TextView roleView;
        public final View emptyView;

        public HeaderViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.header_image);
            nameView = view.findViewById(R.id.header_title);
            roleView = view.findViewById(R.id.header_subtitle);
            emptyView = view.findViewById(R.id.empty_state_view);
        }
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.credits_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        // A null type yields an empty name instead of failing on getName.
        holder.nameView.setText(credit.getType() == null ? "" : credit.getType().getName());
        holder.roleView.setText(CreatorRoles.translateRole(credit.getName(), holder.roleView.getContext()));
        holder.emptyView.setVisibility(showing ? View.VISIBLE : View.GONE);
        // The placeholder shows while loading, and the same drawable is used on error.
        Glide.with(holder.imageView).load(podcast.getArtworkUrl()).placeholder(R.drawable.no_album_art)
                .error(R.drawable.no_album_art).into(holder.imageView);
        // Set on every bind. The lambda captures this holder's image view, so a recycled view
        // reports its own image.
        holder.imageView.setOnClickListener(view -> imageClickListener.accept(holder.imageView));
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever the credit or the showing flag.
        return 1;
    }
}
