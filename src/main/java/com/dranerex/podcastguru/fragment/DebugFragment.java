/*
 * Dialog that lists the polling statistics kept in the debug store, one decoded entry per line,
 * rendered as HTML.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.repository.local.PollingStats;

import common.HtmlHelper;

import utils.DebugStore;

public class DebugFragment extends DialogFragment {

    private TextView mDebugText;

    /**
     * The operation is passed through the arguments bundle under "key_debug_operation", so it is
     * kept when the fragment is re-created.
     */
    static DebugFragment newInstance(int operation) {
        DebugFragment f = new DebugFragment();
        Bundle args = new Bundle();
        args.putInt("key_debug_operation", operation);
        f.setArguments(args);
        return f;
    }

    private void populateStats() {
        String serializedStats = DebugStore.get("Polling stats");

        StringBuilder debugText = new StringBuilder();

        // The stored value is one string with entries separated by "|". Because split takes a
        // regular expression, the bar is escaped; a missing or empty value leaves the text blank.
        if (!TextUtils.isEmpty(serializedStats)) {
            for (String stat : TextUtils.split(serializedStats, "\\|")) {
                PollingStats.Entry decodedStats = new PollingStats.Entry(stat);
                // Entries are joined with <br> because the text is rendered through
                // HtmlHelper.fromHtml, where plain newlines would not break lines.
                debugText.append(decodedStats.toDisplayString()).append("<br>");
            }
        }

        mDebugText.setText(HtmlHelper.fromHtml(debugText.toString()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_debug, container, false);
        mDebugText = fragmentView.findViewById(R.id.debug_text);

        populateStats();

        return fragmentView;
    }

}
