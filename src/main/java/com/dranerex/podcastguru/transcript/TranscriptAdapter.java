/*
 * Shows transcript lines in a RecyclerView, one row per TranscriptLine, with a formatted start
 * time, the joined words and a tint for highlighted rows. The owner replaces the whole list with
 * setItems and the highlighted row positions with setHighlights, which rebinds only the rows whose
 * highlight state changed. Row taps are passed, together with the bound line, to the
 * OnItemClickListener given at construction.
 */
package com.dranerex.podcastguru.transcript;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import unnamed.TranscriptLine;

public class TranscriptAdapter extends RecyclerView.Adapter<TranscriptAdapter.ViewHolder> {

    /**
     * The pattern has no integer digits, so 0.45 prints as ".450" and can be appended straight
     * after the seconds field.
     */
    private final static DecimalFormat fractionFormat = new DecimalFormat(".000");

    private final TranscriptAdapter.OnItemClickListener listener;
    /**
     * Empty until setItems, so getItemCount returns 0 at first; setItems keeps the caller's list
     * by reference.
     */
    private List<TranscriptLine> items = Collections.emptyList();
    private Set<Integer> highlightedPositions = Collections.emptySet();

    public TranscriptAdapter(TranscriptAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TranscriptAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.transcript_list_item, parent, false);
        return new TranscriptAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TranscriptLine item = items.get(position);

        // Untimed lines get an empty label so a recycled row does not keep a time from its
        // previous line.
        if (item.getStartTime() != null) {
            holder.getTimeView().setText(formatTime(item.getStartTime()));
        } else {
            holder.getTimeView().setText("");
        }
        bindText(holder, item);
        Context context = holder.itemView.getContext();
        holder.itemView.setBackgroundColor(context.getColor(highlightedPositions.contains(position) ?
                R.color.secondary_bg : android.R.color.transparent));
        holder.itemView.setOnClickListener(view -> listener.onItemClick(holder.itemView, item));
    }

    /**
     * Each word is followed by a space, so ["Hi", "there"] shows as "Hi there " with a trailing
     * space.
     */
    private void bindText(@NonNull ViewHolder holder, TranscriptLine item) {
        if (item.getWords() == null) {
            holder.getTextView().setText("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : item.getWords()) {
            sb.append(word);
            sb.append(" ");
        }
        holder.getTextView().setText(sb.toString());
    }

    /**
     * 3723450 ms gives fraction 450 and 3723 seconds, so "01:02:03.450", while 3723000 prints just
     * "01:02:03"; hours are not wrapped, so 100 hours is "100:00:00".
     */
    private String formatTime(long milliseconds) {
        long fraction = milliseconds % 1000;
        long totalSeconds = milliseconds / 1000;
        String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                totalSeconds / 3600,
                (totalSeconds / 60) % 60,
                totalSeconds % 60);
        return fraction == 0 ? hms : hms + fractionFormat.format(fraction / 1000.0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<TranscriptLine> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only the symmetric difference is notified: old {3,4} and new {4,5} give updates [5,3], and
     * row 4 is not rebound. The new set is stored first so that the rebinds read it.
     */
    public void setHighlights(Set<Integer> lines) {
        List<Integer> updates = Stream.concat(lines.stream(), highlightedPositions.stream())
                .filter(i -> lines.contains(i) ^ highlightedPositions.contains(i))
                .collect(Collectors.toList());
        highlightedPositions = lines;
        for (Integer update : updates) {
            notifyItemChanged(update);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, TranscriptLine item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final TextView timeView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.timeView = itemView.findViewById(R.id.transcript_item_time);
            this.textView = itemView.findViewById(R.id.transcript_item_text);
        }

        public TextView getTextView() {
            return textView;
        }

        public TextView getTimeView() {
            return timeView;
        }
    }
}
