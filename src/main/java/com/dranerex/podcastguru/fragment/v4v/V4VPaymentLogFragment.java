/*
 * Shows the recent payment log as a scrolling list and opens a detail screen when an entry is
 * picked. onCreateView finds the views, sets up a vertical list with dividers and starts loadLogs.
 * loadLogs reads up to 1000 summaries in the background, then shows either the list or the empty
 * state; the retry button in the empty state runs the same load again. The mini-player inset is
 * applied as bottom padding once the view exists, and again whenever the host reports a change.
 */
package com.dranerex.podcastguru.fragment.v4v;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.v4v.V4VPaymentDetailsActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.List;

import unnamed.AsyncResultHandler;
import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.DebugLogger;
import unnamed.FragmentCallback;
import unnamed.MiniPlayerInsetProvider;
import unnamed.PaymentLogAdapter;
import unnamed.MiniPlayerInsetListener;
import unnamed.AsyncLoader;
import unnamed.V4vPaymentLogSummary;

public class V4VPaymentLogFragment extends BaseFragment implements MiniPlayerInsetListener, PaymentLogAdapter.Listener {

    public ProgressBar progressBar;
    public View emptyStateView;
    public RecyclerView recyclerView;
    public PaymentLogAdapter adapter;

    /**
     * Returns the host's bottom inset when the activity implements MiniPlayerInsetProvider, and 0 for any other
     * host.
     */
    public int getBottomPadding() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    /**
     * Pads only the bottom of the list by the inset. Turning off clip-to-padding lets rows scroll
     * through that padded strip, so the last row can still be brought above the mini player.
     */
    @Override
    public void onMiniPlayerInsetChanged(int position) {
        recyclerView.setPadding(0, 0, 0, position);
        recyclerView.setClipToPadding(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_v4v_payment_log, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        progressBar = root.findViewById(R.id.progress_loading);
        emptyStateView = root.findViewById(R.id.empty_state_view);

        // The retry button sits inside the empty-state view and reruns the full load, including
        // showing the spinner again.
        View retryButton = emptyStateView.findViewById(R.id.button_retry);
        retryButton.setOnClickListener(v -> {
            loadLogs();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(requireContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(decoration);

        // The load starts before the view is returned. Its handlers touch progressBar,
        // emptyStateView and recyclerView, which are all assigned above.
        loadLogs();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "V4VPaymentLog");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the current inset once at startup, since the listener callback covers only later
        // changes.
        onMiniPlayerInsetChanged(getBottomPadding());
    }

    /**
     * Called by the adapter, which receives this fragment as its listener in loadLogs.
     */
    @Override
    public void onPaymentSelected(V4vPaymentLogSummary summary) {
        Intent in = V4VPaymentDetailsActivity.createIntent(requireContext(), summary);
        startActivity(in);
    }

    /**
     * Shows the spinner, then reads at most 1000 recent log summaries in the background under the
     * key given to AsyncLoader. On success the spinner is hidden. An empty result shows the empty
     * state, while a non-empty one gets a fresh adapter that replaces any earlier one. On failure
     * the error is logged, the spinner is hidden and a toast is shown, leaving the empty state and
     * list as they were.
     */
    public final void loadLogs() {
        progressBar.setVisibility(View.VISIBLE);

        // The context is taken once here, on the calling thread, and reused by the background
        // loader.
        Context context = requireContext();
        AsyncLoader.execute("load_recent_v4v_logs", context, () -> {
            List<V4vPaymentLogSummary> items = PodcastDbUtil.loadRecentV4vLogs(context, 1000);
            return items;
        }).then(new AsyncResultHandler<List<V4vPaymentLogSummary>>(this, logSummaries -> {
            progressBar.setVisibility(View.GONE);
            if (logSummaries.isEmpty()) {
                emptyStateView.setVisibility(View.VISIBLE);
            } else {
                emptyStateView.setVisibility(View.GONE);
                adapter = new PaymentLogAdapter(logSummaries, this);
                recyclerView.setAdapter(adapter);
            }
        }), new FragmentCallback<ApiError>(this, apiError -> {
            DebugLogger.error("PodcastGuru", "V4V log load failed", apiError);
            progressBar.setVisibility(View.GONE);
            showToastResource(R.string.cant_load_list, 0);
        }));
    }
}
