/*
 * A RecyclerView adapter for inbox messages. Each row binds a relative date, the title, the text,
 * and an image loaded with Glide only when the message has an image URL. The message list can be
 * replaced through setMessages, which rebinds every row. A null list is treated as empty.
 */
package unnamed;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.InboxMessage;

import java.util.List;

/** Inbox news rows: date, title, optional image and text. */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MessageViewHolder> {

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView date;
        public final TextView title;
        public final ImageView image;
        public final TextView content;

        public MessageViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.message_date);
            title = itemView.findViewById(R.id.message_title);
            image = itemView.findViewById(R.id.message_image);
            content = itemView.findViewById(R.id.message_content);
        }
    }

    /**
     * Not final, because setMessages swaps the whole list; it may be null.
     */
    public List<InboxMessage> messages;

    public InboxAdapter(List<InboxMessage> messages) {
        this.messages = messages;
    }

    public void setMessages(List<InboxMessage> messages) {
        this.messages = messages;
        // A full-data change notification, so every visible row rebinds and there are no item
        // animations.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        InboxMessage message = messages.get(position);
        // The timestamp is in seconds, so it is multiplied by 1000 to give the milliseconds
        // DateUtils expects. The relative text, such as "2 hours ago", is fixed at bind time and
        // does not update until the row is bound again.
        holder.date.setText(DateUtils.getRelativeTimeSpanString(message.getTimestampSecs() * 1000));
        holder.title.setText(message.getTitle());
        holder.content.setText(message.getContent());
        if (message.getImageUrl() == null || message.getImageUrl().isEmpty()) {
            // Clearing stops any pending load on a recycled holder, so an image from its previous
            // message can't land in this row.
            Glide.with(holder.image).clear(holder.image);
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image).load(message.getImageUrl()).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows, so the adapter can be created before messages arrive.
        return messages == null ? 0 : messages.size();
    }
}
