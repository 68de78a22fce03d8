/*
 * Screen showing a list of tools in a RecyclerView with inset dividers, where the position of the
 * tapped row selects the action. Positions 0 and 4 open other activities, 1 restarts a ToolTask,
 * and 2 adds a DebugFragment. Position 3 loads the history playlist, takes its first episode id
 * and hands the lookup to EpisodeLoadCallback and HistoryErrorCallback, which either play the
 * episode or call back into showNoHistory. The current ToolTask is kept in a field so that a
 * restart or onPause can cancel it.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.DownloadedEpisodesReportActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.opml.OpmlActivity;

import adapters.ToolsAdapter;
import common.AppLog;
import common.Dimensions;
import data.DataManager;
import playlists.Playlist;
import tasks.TaskError;
import tools.ToolTask;

public class ToolsFragment extends BaseFragment {
    private ViewGroup toolsRoot;
    private RecyclerView toolList;
    /**
     * The most recently started task; it is null until the first start, replaced on each restart
     * and cancelled on pause.
     */
    private ToolTask historyTask;

    /**
     * Positions must match the order in which ToolsAdapter lays out its rows; any position other
     * than 0 to 4 does nothing.
     */
    private void onToolSelected(@NonNull View view, int groupPosition) {
        if (groupPosition == 0) {
            startActivity(OpmlActivity.createIntent(requireContext()));
        } else if (groupPosition == 1) {
            restartHistoryTask();
        } else if (groupPosition == 2)  {
            DebugFragment debugFragment = DebugFragment.newInstance(0);
            // Added with a tag but without a container view, so it takes no place in this layout.
            getParentFragmentManager().beginTransaction()
                    .add(debugFragment, "debug_fragment")
                    .commit();
        } else if (groupPosition == 3) {
            loadHistory();
        } else if (groupPosition == 4) {
            startActivity(new Intent(requireContext(), DownloadedEpisodesReportActivity.class));
        }
    }

    private void onHistoryLoaded(@NonNull Playlist episodeList) {
        // The playlist result can arrive after the fragment has been detached; in that case it is
        // dropped, since there is no context to play with or show a toast in.
        if (getContext() == null) {
            return;
        }

        // Only the first id is used; for example, ids [a, b, c] load episode a. The id is cast to
        // String from an untyped list.
        if (episodeList.getEpisodeIds().size() > 0) {
            String episodeUuid = (String) episodeList.getEpisodeIds().get(0);
            // Fresh callback objects are created for each lookup, each holding this fragment so it
            // can report back.
            getEpisodeStore().loadEpisode(episodeUuid, new EpisodeLoadCallback(this), new HistoryErrorCallback(this));
        } else {
            showNoHistory();
        }
    }

    private static void logHistoryError(@NonNull TaskError error) {
        // A failed playlist load is only logged and shows no toast, unlike a failed episode load.
        AppLog.error("PodcastGuru", "Error loading history playlist", error);
    }

    /**
     * Package-private so that EpisodeLoadCallback and HistoryErrorCallback can show the same
     * message.
     */
    final void showNoHistory() {
        Toast.makeText(getContext(), R.string.error_conntest_no_history, Toast.LENGTH_LONG).show();
    }

    private void loadHistory() {
        // Loads the playlist stored under the id "history" and routes the result to
        // onHistoryLoaded or logHistoryError.
        DataManager.getInstance().getPlaylistStore(requireContext()).loadPlaylist("history", this::onHistoryLoaded, ToolsFragment::logHistoryError);
    }

    private void restartHistoryTask() {
        // The previous task is cancelled before its reference is replaced.
        if (historyTask != null) {
            historyTask.cancel();
        }
        historyTask = new ToolTask(this);
        historyTask.start();
    }

    @NonNull
    private DividerItemDecoration createDividerDecoration(@NonNull Context context) {
        // Reads the theme's list divider and insets it 72dp from the left only; the top, right and
        // bottom insets are 0.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable listDivider = a.getDrawable(0);
        int insetSize = Dimensions.dpToPx(context, 72);
        InsetDrawable drawable = new InsetDrawable(listDivider, insetSize, 0, 0, 0);
        // The TypedArray is recycled once the drawable has been read from it.
        a.recycle();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(drawable);
        return dividerItemDecoration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toolsRoot = (ViewGroup) inflater.inflate(R.layout.fragment_tools, container, false);
        toolList = toolsRoot.findViewById(R.id.tool_list);
        // Fixed size tells RecyclerView that adapter changes do not change the list's own size.
        toolList.setHasFixedSize(true);

        toolList.addItemDecoration(createDividerDecoration(requireContext()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        toolList.setLayoutManager(layoutManager);

        ToolsAdapter adapter = new ToolsAdapter(requireContext());
        adapter.setOnToolClickListener(this::onToolSelected);
        toolList.setAdapter(adapter);
        // Lets onPrepareOptionsMenu run so it can hide the search item.
        setHasOptionsMenu(true);
        return toolsRoot;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels the task but keeps the reference; a later restart cancels it again
        // before replacing it.
        if (historyTask != null) {
            historyTask.cancel();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }
}
