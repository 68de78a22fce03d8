/*
 * Shows suggestion strings as one-line rows and reports the tapped string to a listener that is
 * set after construction. Rows use the platform's simple one-line layout, and each view holder
 * looks up its text view once.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** One text row per suggestion; a tap reports the suggestion to the listener. */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.SuggestionViewHolder> {

    public interface SuggestionListener {
        void onSuggestionClick(@NonNull String suggestion);
    }

    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * The caller's list is stored as given, so later changes to it show up only after the adapter
     * is notified.
     */
    public final List<String> suggestions;
    public SuggestionListener listener;

    public SuggestionsAdapter(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    public void setOnSuggestionClickListener(SuggestionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new SuggestionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        String suggestion = suggestions.get(position);
        holder.text.setText(suggestion);
        // The listener is read at tap time, so setting or clearing it later also affects rows that
        // are already bound; with no listener a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSuggestionClick(suggestion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }
}
