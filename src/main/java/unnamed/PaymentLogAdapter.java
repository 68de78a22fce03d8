/*
 * Binds value-for-value payment log summaries to RecyclerView rows. Each row shows a stream or
 * boost label with a title, the payment time, the amount, and artwork loaded with Glide. Tapping a
 * row passes its summary to the Listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranerex.podcastguru.R;

import java.text.DateFormat;
import java.util.List;

/**
 * Rows of the V4V payment log, newest first as loaded; a tap opens the payment's details.
 */
public class PaymentLogAdapter extends RecyclerView.Adapter<PaymentLogAdapter.Holder> {

    public interface Listener {
        void onPaymentSelected(V4vPaymentLogSummary summary);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView art;
        public final TextView title;
        public final TextView date;
        public final TextView sats;

        public Holder(View itemView) {
            super(itemView);
            art = itemView.findViewById(R.id.payment_art);
            title = itemView.findViewById(R.id.payment_title);
            date = itemView.findViewById(R.id.payment_date);
            sats = itemView.findViewById(R.id.payment_sats);
        }
    }

    /**
     * The list is kept as given, not copied, so callers that change it must notify the adapter
     * themselves.
     */
    public final List<V4vPaymentLogSummary> items;
    public final Listener listener;

    public PaymentLogAdapter(List<V4vPaymentLogSummary> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_v4v_payment_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        V4vPaymentLogSummary summary = items.get(position);
        V4VPaymentLog log = summary.getLog();
        String type = holder.itemView.getContext().getString(log.isStreamPayment() ? R.string.stream : R.string.boost);
        // The episode title is used when present, and the podcast title only when the episode
        // title is null.
        holder.title.setText(type + ": " + (log.getEpisodeTitle() != null ? log.getEpisodeTitle() : log.getPodcastTitle()));
        // A medium-length date with a short time in the default locale, for example a date with
        // hours and minutes but no seconds.
        holder.date.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(log.getPaymentTime()));
        holder.sats.setText(String.valueOf(log.getAmount()));
        // Episode artwork is preferred, falling back to the podcast image in the same way as the
        // title.
        String art = log.getEpisodeImageUrl() != null ? log.getEpisodeImageUrl() : log.getPodcastImageUrl();
        // Glide's load is tied to the row's ImageView, and the placeholder shows while loading and
        // when both image URLs are null.
        Glide.with(holder.art).load(art).placeholder(R.drawable.no_album_art).into(holder.art);
        // A new listener is set on each bind, so a recycled row reports the summary it currently
        // shows.
        holder.itemView.setOnClickListener(v -> listener.onPaymentSelected(summary));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
