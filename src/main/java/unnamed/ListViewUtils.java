/*
 * Sizes a ListView so that every adapter row shows without scrolling. It measures each row view
 * and writes the summed height into the list's layout params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class ListViewUtils {
    /** Sets the list view's height to the total height of its items and dividers. */
    public static void fitListViewHeight(ListView listView) {
        if (listView == null) {
            return;
        }

        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // AT_MOST with the current width lets rows wrap within the list's width. Before the first
        // layout pass this width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            if (listItem != null) {
                // An UNSPECIFIED height spec lets each row report its natural height.
                listItem.measure(desiredWidth, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so 3 rows with 2px dividers add 4px. The max keeps an
        // empty adapter from adding a negative divider count.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
