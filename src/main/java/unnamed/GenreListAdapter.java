/*
 * A RecyclerView adapter that shows each genre's localized name in the platform's single-line list
 * row. A click passes the row's current adapter position to the registered listener, and the
 * caller looks up the genre in its own list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** One row per genre with its localized name; a tap reports the row position. */
public class GenreListAdapter extends RecyclerView.Adapter<GenreListAdapter.GenreViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class GenreViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public GenreViewHolder(View itemView) {
            super(itemView);
            // android.R.id.text1 is the text view inside android.R.layout.simple_list_item_1, the
            // layout inflated below.
            name = itemView.findViewById(android.R.id.text1);
        }
    }

    public final List<Genre> genres;
    /**
     * May be null or set after binding; it is read at click time.
     */
    public OnItemClickListener listener;

    public GenreListAdapter(List<Genre> genres) {
        this.genres = genres;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GenreViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GenreViewHolder holder, int position) {
        // Passes the resource id, so the TextView shows the name in the current locale.
        holder.name.setText(genres.get(position).getNameResId());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after moves. It is RecyclerView.NO_POSITION (-1) if the row is no
                // longer bound.
                listener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }
}
