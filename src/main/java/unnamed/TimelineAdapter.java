/*
 * Feeds a list of timeline entries to a BaseAdapter, drawing every row as one padded TextView
 * whose text depends on the entry's kind.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The rows of a feature's timeline. */
public class TimelineAdapter extends BaseAdapter {
    /**
     * Untyped list: every element must be a TimelineItem, or getItem throws ClassCastException
     * when that row is drawn.
     */
    public final List items;
    public final FeatureDetailsView view;

    public TimelineAdapter(List items, FeatureDetailsView view) {
        this.items = items;
        this.view = view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TimelineItem getItem(int position) {
        return (TimelineItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a new
        // one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Twelve density-independent pixels in device pixels: at density 2.0 that is 24 px left
        // and right and 12 px top and bottom.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        TimelineItem item = getItem(position);
        String when = DateFormatter.format(parent.getContext(), item.date);
        // Status changes fill a localized template with the status constant's name and the
        // formatted date; other entries show author and date, then the text on a second line.
        if (item instanceof StatusChangeItem) {
            row.setText(parent.getContext().getString(FeatureRequestStringIds.statusChanged, ((StatusChangeItem) item).getStatus().name(), when));
        } else {
            row.setText(item.author + " · " + when + "\n" + item.text);
        }
        return row;
    }
}
