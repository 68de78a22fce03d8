/*
 * Feeds an AdapterView with TreeItem rows. The items field holds a raw list whose entries are cast
 * to TreeItem on each read. Each row is a TextView, either recycled or inflated from
 * LayoutRes.invocationItem, labelled with the item's label and styled with the theme's primary
 * text style.
 */
package unnamed;

import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.util.ThemeApplier;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class InvocationItemsAdapter extends BaseAdapter {
    public final BelmetorTheme theme;
    public List items = new ArrayList();

    public InvocationItemsAdapter(BelmetorTheme theme) {
        this.theme = theme;
    }

    /**
     * Replaces the list reference without copying it and without calling notifyDataSetChanged, so
     * callers must notify the view themselves.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TreeItem getItem(int position) {
        return (TreeItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the TreeItem's own id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(LayoutRes.invocationItem, parent, false));
        view.setText(getItem(position).getLabel());
        ThemeApplier.applyPrimaryTextStyle(view, theme);
        return view;
    }
}
