/*
 * Supplies the navigation drawer's six fixed entries to a list view, taking each title from the
 * string resources in drawer order. setSelectedItem records which row is current and triggers a
 * redraw, and getView then marks only that row as activated.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranerex.podcastguru.R;

/**
 * The drawer's entries, in the order MainActivity.showTab numbers them: 0 My Podcasts, 1 Discover,
 * 2 Settings, 3 Tools, 4 Profile, 5 About.
 */
public class NavAdapter extends BaseAdapter {
    private static final int[] TITLES = {R.string.my_podcasts, R.string.discovery, R.string.settings,
            R.string.tools, R.string.profile, R.string.about};

    private final Context context;
    /**
     * -1 matches no position, so until setSelectedItem is called no row appears activated.
     */
    private int selectedItem = -1;

    public NavAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a new row is inflated from the platform's
        // activated single-line layout, whose root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_activated_1, parent, false));
        view.setText(TITLES[position]);
        view.setActivated(position == selectedItem);
        return view;
    }
}
