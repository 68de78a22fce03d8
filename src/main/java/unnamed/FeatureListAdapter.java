/*
 * Feeds a RecyclerView with Feature items, inflating the feature_item layout for each row and
 * binding it with the shared theme. setItems replaces the contents through a DiffUtil diff, so the
 * RecyclerView receives fine-grained change events rather than a full reload.
 */
package unnamed;

import ai.belmetor.library.model.BelmetorTheme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FeatureListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter
{

    public FeaturesListView listView;
    /**
     * Only setItems changes this list, and it does so in place, so the same list object lives as
     * long as the adapter.
     */
    public ArrayList items;
    public BelmetorTheme theme;

    public FeatureListAdapter(FeaturesListView listView, BelmetorTheme theme)
    {
        items = new ArrayList();
        this.listView = listView;
        this.theme = theme;
    }

    public Feature getItem(int position)
    {
        // Fails with IndexOutOfBoundsException when position is outside 0 to getItemCount()-1.
        return (Feature)items.get(position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it does not follow an item when the item moves.
        return position;
    }

    public void setItems(ArrayList items)
    {
        // The diff has to be computed before the old list is cleared, because it reads both lists;
        // the true flag also asks DiffUtil to detect moved items.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FeatureDiffCallback(this.items, items), true);
        this.items.clear();
        // The new entries are copied, so the caller's list is not kept, and passing this adapter's
        // own items list would leave it empty after clear().
        this.items.addAll(items);
        diffResult.dispatchUpdatesTo(this);
    }

    public void bindItem(FeatureViewHolder holder, int position)
    {
        Feature item = getItem(position);
        // Every row is bound with the same theme object that was given at construction.
        holder.bind(item, theme);
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View childView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.feature_item, parent, false);
        return new FeatureViewHolder(childView, listView);
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position)
    {
        bindItem((FeatureViewHolder) holder, position);
    }
}
