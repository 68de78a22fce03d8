/*
 * Shows each Disclaimer as a row with its key and its value; the details are not shown here.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranerex.podcastguru.R;

import java.util.List;

public class DisclaimerListAdapter extends ArrayAdapter<Disclaimer> {
    public DisclaimerListAdapter(Context context, List<Disclaimer> disclaimers) {
        super(context, LayoutRes.disclaimerItem, disclaimers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has the disclaimer item layout, so only its two texts are
        // replaced below.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(LayoutRes.disclaimerItem, parent, false);
        Disclaimer disclaimer = getItem(position);
        ((TextView) view.findViewById(R.id.ibg_disclaimer_key)).setText(disclaimer.key);
        ((TextView) view.findViewById(R.id.ibg_disclaimer_value)).setText(disclaimer.value);
        return view;
    }
}
