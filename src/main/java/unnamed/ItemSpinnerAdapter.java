/*
 * ArrayAdapter of strings for a spinner whose rows put their text into android.R.id.text1.
 * setSelectedPosition stores the position and calls notifyDataSetChanged so the rows redraw.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ItemSpinnerAdapter extends ArrayAdapter<String> {
    public int selectedPosition;

    public ItemSpinnerAdapter(Context context, int itemLayout, int dropdownLayout, List<String> items) {
        super(context, itemLayout, android.R.id.text1, items);
        setDropDownViewResource(dropdownLayout);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
