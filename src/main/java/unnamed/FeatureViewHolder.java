/*
 * Holds one feature row's three text views, which bind fills from a Feature. A tap reports the
 * row's position and feature to the FeaturesListView.
 */
package unnamed;

import ai.belmetor.library.model.BelmetorTheme;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FeatureViewHolder extends RecyclerView.ViewHolder {
    public final FeaturesListView listView;
    public final TextView votesView;
    public final TextView titleView;
    public final TextView statusView;

    public FeatureViewHolder(View itemView, FeaturesListView listView) {
        super(itemView);
        this.listView = listView;
        votesView = itemView.findViewById(IdRes.featureVotes);
        titleView = itemView.findViewById(IdRes.featureTitle);
        statusView = itemView.findViewById(IdRes.featureStatus);
    }

    public void bind(Feature feature, BelmetorTheme theme) {
        votesView.setText(String.valueOf(feature.getVotesCount()));
        titleView.setText(feature.getTitle());
        statusView.setText(feature.statusLabel());
        // The position is read at click time, not bind time, so it follows later moves of the row.
        // It is RecyclerView.NO_POSITION if the row was removed.
        itemView.setOnClickListener(v -> listView.showItemAt(getBindingAdapterPosition(), feature));
        // Read aloud as the formatted vote count, a comma, then the title.
        itemView.setContentDescription(itemView.getContext().getString(FeatureRequestStringIds.votesCount, feature.getVotesCount()) + ", " + feature.getTitle());
    }
}
