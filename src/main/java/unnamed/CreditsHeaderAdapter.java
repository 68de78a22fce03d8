/*
 * Shows one header row of image, title and subtitle, built from the HeaderInfo given at
 * construction. HeaderViewHolder looks up the three views once when the row is inflated, and
 * onBindViewHolder fills them from info. Glide loads the image URL into the image view.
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

/**
 * The single header row above the credits of a podcast or an episode.
 */
public class CreditsHeaderAdapter extends RecyclerView.Adapter<CreditsHeaderAdapter.HeaderViewHolder> {
    public final HeaderInfo info;

    public CreditsHeaderAdapter(HeaderInfo info) {
        this.info = info;
    }

    public static class HeaderInfo {
        public final String title;
        public final String subtitle;
        public final String imageUrl;

        public HeaderInfo(String title, String subtitle, String imageUrl) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = imageUrl;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView subtitleView;

        public HeaderViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.header_image);
            titleView = view.findViewById(R.id.header_title);
            subtitleView = view.findViewById(R.id.header_subtitle);
        }
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.credits_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        holder.titleView.setText(info.title);
        holder.subtitleView.setText(info.subtitle);
        // The no_album_art drawable shows while the image loads and stays in place if loading
        // fails.
        Glide.with(holder.imageView).load(info.imageUrl).placeholder(R.drawable.no_album_art)
                .error(R.drawable.no_album_art).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null info gives zero rows, so onBindViewHolder never reads fields of a null info.
        return info == null ? 0 : 1;
    }
}
