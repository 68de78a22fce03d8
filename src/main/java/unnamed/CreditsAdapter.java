/*
 * Shows each credit as one inflated person cell, in a list the adapter owns. Rows are only ever
 * added, through updateCredits, typically after onLoadMore asks for more. A tap passes the
 * credit's type to onCreatorClick.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The people credited on a podcast or episode, one grid cell each. Binding the last cell asks
 * for the next page.
 */
public class CreditsAdapter extends RecyclerView.Adapter<CreditsAdapter.CreditViewHolder> {
    public final ArrayList<NamedTypeRef> credits;
    public final Listener listener;

    public interface Listener {
        void onLoadMore();

        void onCreatorClick(Identifier creator);
    }

    public CreditsAdapter(List<NamedTypeRef> credits, Listener listener) {
        // The list is copied, so later changes to the caller's list do not show here.
        this.credits = new ArrayList<>(credits);
        this.listener = listener;
    }

    public static class CreditViewHolder extends RecyclerView.ViewHolder {
        public CreditViewHolder(View view) {
            super(view);
        }
    }

    public void updateCredits(List<NamedTypeRef> newCredits, boolean notifyChanges) {
        int size = credits.size();
        credits.addAll(newCredits);
        if (notifyChanges) {
            // Insertion starts at the old size: with 10 rows and 5 new credits, positions 10 to 14
            // are announced. When notifyChanges is false, the view is not told.
            notifyItemRangeInserted(size, newCredits.size());
        }
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.component_podcast_person, parent, false));
    }

    @Override
    public void onBindViewHolder(CreditViewHolder holder, int position) {
        NamedTypeRef credit = credits.get(position);
        PodcastDetailViews.bindPerson(holder.itemView, credit, Collections.singleton(credit.getName()));
        // Each bind sets a new click handler for the credit now at this position, replacing the
        // one from the holder's previous row.
        holder.itemView.setOnClickListener(view -> listener.onCreatorClick(credit.getType()));
        // This runs on every bind of the final row, including rebinds.
        if (position == credits.size() - 1) {
            listener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return credits.size();
    }
}
