/*
 * Shows polling statistics in a dialog. loadStats reads a stored string, splits it on '|', parses
 * each piece as a PollStats.PollEntry, and renders the formatted entries as HTML separated by line
 * breaks. It is called from onCreateView after debugText is bound, which it needs.
 */
package com.dranerex.podcastguru.fragment.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import unnamed.HtmlText;
import unnamed.BelmetorHelper;
import unnamed.PollStats;

public class DebugFragment extends DialogFragment {

    public TextView debugText;

    public static DebugFragment newInstance(int debugOperation) {
        DebugFragment fragment = new DebugFragment();
        Bundle extras = new Bundle();
        extras.putInt("key_debug_operation", debugOperation);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_debug, container, false);

        debugText = rootView.findViewById(R.id.debug_text);

        loadStats();

        return rootView;

    }

    /**
     * A missing or empty stats string produces empty text rather than an error.
     */
    public final void loadStats() {
        String statsString = BelmetorHelper.getPrefOrAttribute("Polling stats");
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(statsString)) {
            // TextUtils.split treats its separator as a regular expression, so the pipe must be
            // escaped.
            String lines[] = TextUtils.split(statsString, "\\|");
            for (String line : lines) {
                PollStats.PollEntry poll = new PollStats.PollEntry(line);
                result.append(poll.format());
                result.append("<br>");
            }
        }
        debugText.setText(HtmlText.fromHtml(result.toString()));
    }

}
