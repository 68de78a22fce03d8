package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranerex.podcastguru.R;

/**
 * The single header row of a creator's page: picture, name, subtitle and bio.
 */
public class CreatorHeaderAdapter extends RecyclerView.Adapter<CreatorHeaderAdapter.HeaderViewHolder> {
    public final Identifier creator;

    public CreatorHeaderAdapter(Identifier creator) {
        this.creator = creator;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView nameView;
        public final TextView subtitleView;
        public final TextView bioView;

        public HeaderViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.creator_image);
            nameView = view.findViewById(R.id.creator_name);
            subtitleView = view.findViewById(R.id.creator_subtitle);
            bioView = view.findViewById(R.id.creator_bio);
        }
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.creator_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        holder.nameView.setText(creator.getName());
        holder.subtitleView.setText(creator.getSubtitle());
        holder.subtitleView.setVisibility(TextUtils.isEmpty(creator.getSubtitle()) ? View.GONE : View.VISIBLE);
        holder.bioView.setText(creator.getBio());
        holder.bioView.setVisibility(TextUtils.isEmpty(creator.getBio()) ? View.GONE : View.VISIBLE);
        Glide.with(holder.imageView).load(creator.getImageUrl()).placeholder(R.drawable.no_album_art)
                .error(R.drawable.no_album_art).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
