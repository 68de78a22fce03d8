/*
 * Screen listing maintenance tools, where tapping row positions 0 to 6 starts one action each. The
 * actions are: opening the OPML screen, showing the ImportPodcastPresenter dialog, adding a debug
 * fragment, a connection test on the latest history episode, the downloaded-episodes report, the
 * cache purge screen, and an email of the debug log. The presenter is held in toolsHelper. This
 * fragment receives the presenter's credential and dialog callbacks and forwards them to whichever
 * presenter is current. It destroys the old presenter whenever a new one is made, and the last one
 * in onDestroy. The list is padded at the bottom by the mini player's inset.
 */
package com.dranerex.podcastguru.fragment.tools;

import android.app.Dialog;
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.tools.DownloadedEpisodesReportActivity;
import com.dranerex.podcastguru.activity.tools.PurgeCacheActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.opml.OpmlActivity;

import unnamed.AndroidUtils;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.MiniPlayerInsetProvider;
import unnamed.DebugLogger;
import unnamed.DialogResultListener;
import unnamed.FirebaseAuthHelper;
import unnamed.ImportPodcastPresenter;
import unnamed.BelmetorHelper;
import unnamed.PodcastHelper;
import unnamed.PodcastSettings;
import unnamed.MiniPlayerInsetListener;
import unnamed.ToolListAdapter;

public class ToolsFragment extends BaseFragment implements MiniPlayerInsetListener, ImportPodcastPresenter.AuthListener, DialogResultListener {

    /**
     * Null until the first import tap; every callback that uses it checks for null first, so those
     * callbacks do nothing before then.
     */
    public ImportPodcastPresenter toolsHelper;
    public ViewGroup rootView;
    public RecyclerView toolList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tools, container, false);
        toolList = rootView.findViewById(R.id.tool_list);
        // setHasFixedSize tells RecyclerView that adapter changes do not change the list's own
        // size, which lets it skip a full layout pass.
        toolList.setHasFixedSize(true);
        toolList.addItemDecoration(createDividerDecoration(requireContext()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        toolList.setLayoutManager(layoutManager);
        ToolListAdapter adapter = new ToolListAdapter(requireContext());
        adapter.setOnItemClickListener((v, position) -> {
            // Cases are keyed by adapter position, so the row order in ToolListAdapter decides
            // which action each row runs; any other position does nothing.
            switch (position) {
            case 0: {
                startOpmlActivity();
                break;
            }
            case 1: {
                recreateHelper();
                break;
            }
            case 2: {
                DebugFragment fragment = DebugFragment.newInstance(0);
                // Added by tag only, with no container view id, through the parent fragment
                // manager.
                getParentFragmentManager().beginTransaction().add(fragment, "debug_fragment").commit();
                break;
            }
            case 3: {
                loadHistoryPlaylist();
                break;
            }
            case 4: {
                startDownloadReportActivity();
                break;
            }
            case 5: {
                startCacheReportActivity();
                break;
            }
            case 6: {
                // The subject comes from resources and the address from AppConfig; the message
                // body is the text from buildDebugReport.
                String emailSubject = getString(R.string.send_debug_log);
                String emailAddress =
                        AppConfig.getSendLogsEmailAddress();
                DebugLogger.sendLogByEmail(requireContext(),
                        buildDebugReport(),
                        emailAddress,
                        emailSubject,
                        "com.dranerex.podcastguru.provider" + ".logExport");
                break;
            }
            }
        });
        toolList.setAdapter(adapter);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the host's current mini player inset, or 0 if the host is not an inset provider,
        // as soon as the list exists.
        onMiniPlayerInsetChanged(getTopInset());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clean up
        if (null != toolsHelper) {
            toolsHelper.destroy();
        }
    }

    @Override
    public void onDialogDismissed(String tag) {
        // we don't care about this
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    private void startOpmlActivity() {
        Intent intent = OpmlActivity.createIntent(requireContext());
        startActivity(intent);
    }

    private void recreateHelper() {
        // Each import tap starts a fresh presenter, destroying the previous one first so at most
        // one is live.
        if (null != toolsHelper) {
            // clean up previous instance
            toolsHelper.destroy();
        }
        toolsHelper = new ImportPodcastPresenter(this);
        toolsHelper.showEmptyImportDialog();
    }

    /**
     * Forwards the credentials dialog result to the current presenter; it is ignored if no import
     * has been started.
     */
    @Override
    public void onCredentials(Dialog dialog, String username, String password) {
        if (null != toolsHelper) {
            toolsHelper.onCredentialsSubmitted(dialog, username, password);
        }
    }

    @Override
    public void onCancel() {
        if (null != toolsHelper) {
            toolsHelper.dismissDialog();
        }
    }

    public int getTopInset() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        }
        return 0;
    }

    @Override
    public void onMiniPlayerInsetChanged(int position) {
        // Bottom padding keeps the last row above the mini player; with clipToPadding off, rows
        // still draw through the padded area while scrolling.
        toolList.setPadding(0, 0, 0, position);
        toolList.setClipToPadding(false);
    }

    @Override
    public void onDialogConfirmed(String tag) {
        // Only the import dialog's confirm is handled, and it retries loadFeed on the current
        // presenter.
        if ("import_dialog".equals(tag)) {
            // Retry download
            if (null != toolsHelper) {
                toolsHelper.loadFeed();
            }
        }
    }

    /**
     * Creates an inset divider decoration that has the text padding of the list elements
     *
     * @param context the Context
     * @return divider decoration
     */
    public final DividerItemDecoration createDividerDecoration(Context context) {

        // Reads the theme's listDivider drawable; the TypedArray is recycled once the drawable has
        // been taken, as obtainStyledAttributes requires.
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        final Drawable divider = a.getDrawable(0);
        final int insetLeft = AndroidUtils.dpToPx(context, 72); // start offset of the text on the list elements
        final InsetDrawable insetDivider = new InsetDrawable(divider, insetLeft, 0, 0, 0); // create a new inset drawable
        a.recycle();

        final DividerItemDecoration dividerItem = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(insetDivider); // set the new inset drawable

        return dividerItem;
    }

    /**
     * Builds a plain-text report with one "label: value" per line, such as "User is VIP: true".
     * BelmetorHelper then appends to the same builder, so its output follows the newline after the
     * storage line.
     */
    public final String buildDebugReport() {
        PodcastSettings settings =
                AppComponents.getInstance().getSettings(getContext());
        StringBuilder report = new StringBuilder();
        report.append("User ID: ").append(FirebaseAuthHelper.getCurrentUserId())
                .append("\nDevice ID: ")
                .append(PodcastHelper.getDeviceId(getContext()))
                .append("\nUser is VIP: ").append(settings.isSubscribed())
                .append("\nNight Mode Setting: ")
                .append(settings.getDarkModeValue())
                .append("\nUsing External Storage: ")
                .append(settings.isExternalStorageEnabled())
                .append("\n");
        BelmetorHelper.appendPrefs(report);
        return report.toString();
    }

    private void startDownloadReportActivity() {
        Intent intent = new Intent(requireContext(), DownloadedEpisodesReportActivity.class);
        startActivity(intent);
    }

    private void startCacheReportActivity() {
        Intent intent = new Intent(requireContext(), PurgeCacheActivity.class);
        startActivity(intent);
    }

    public final void loadHistoryPlaylist() {
        // Loads the "history" playlist and opens the connection test for its first episode id. An
        // empty playlist or a failed episode load shows the no-history toast, while a failed
        // playlist load is only logged.
        AppComponents.getInstance().getPlaylistRepository(requireContext())
                .loadPlaylist("history",
                        newCancelable(), playlistResult -> {
                            if (!playlistResult.getEpisodeIds().isEmpty()) {
                                AppComponents.getInstance().getEpisodeRepository(requireContext()).loadEpisode(playlistResult.getEpisodeIds().get(0),
                                        newCancelable(), episodeResult -> {
                                            if (episodeResult.isSuccess()) {
                                                PodcastHelper.openConnectionTest(requireContext(), episodeResult.getData());
                                            } else {
                                                DebugLogger.error("PodcastGuru",
                                                        "Error loading history playlist" + " episode",
                                                        episodeResult.getError());
                                                showNoHistoryToast();
                                            }
                                        });
                            } else {
                                showNoHistoryToast();
                            }
                        }, e -> {
                            DebugLogger.error("PodcastGuru", "Error loading history playlist", (Throwable) e);
                        });
    }

    /**
     * Long toast shown when no history episode is available for the connection test.
     */
    public final void showNoHistoryToast() {
        Toast.makeText(getContext(),
                R.string.error_conntest_no_history,
                Toast.LENGTH_LONG).show();
    }
}
