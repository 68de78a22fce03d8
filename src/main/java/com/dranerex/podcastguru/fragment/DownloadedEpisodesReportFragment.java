/*
 * Builds a report on downloaded episode files and lets the user copy it or delete files the
 * episode database no longer knows. onCreateView shows a spinner and calls loadReport, which runs
 * ReportLoader in the background. Its result goes to showReport, which fills the views and keeps
 * the summary in the report field; copy and delete both work from that stored summary. Deleting
 * asks for confirmation, removes the listed orphaned files in the background, then reloads the
 * report whether the deletion succeeded or not, so the counts shown match the disk again.
 */
package com.dranerex.podcastguru.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.EpisodeRepository;
import com.dranerex.podcastguru.repository.PodcastRepository;

import async.AsyncOperation;
import async.AsyncOperationException;
import async.BackgroundOperations;

import callbacks.FragmentErrorCallback;
import callbacks.FragmentSuccessCallback;

import common.LogHelper;

import dialogs.ConfirmationDialogListener;

import provider.RepositoryProvider;

import utils.CollectionUtils;
import utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class DownloadedEpisodesReportFragment extends BaseFragment {
    private ScrollView contentView;
    private ProgressBar progressBar;

    private Button deleteOrphanedButton;

    private TextView filesCountText;
    private TextView totalSizeText;
    private TextView freeSizeText;
    private TextView externalStorageText;
    private TextView directoryText;
    private TextView orphanedCountText;
    private TextView orphanedFilesText;

    /**
     * The last summary shown. It is null until the first load succeeds, and its orphan list is
     * what the delete action removes.
     */
    private ReportSummary report;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloaded_episodes_report, container, false);

        contentView = rootView.findViewById(R.id.content);

        progressBar = rootView.findViewById(R.id.progress_loading);

        deleteOrphanedButton = contentView.findViewById(R.id.btn_delete_orphaned);

        deleteOrphanedButton.setOnClickListener(v -> handleDeleteClick(v));

        Button btnCopy = contentView.findViewById(R.id.btn_copy);

        btnCopy.setOnClickListener(v -> handleCopyClick(v));

        filesCountText = contentView.findViewById(R.id.downloaded_files_count);
        totalSizeText = contentView.findViewById(R.id.total_size);
        freeSizeText = contentView.findViewById(R.id.free_size);
        externalStorageText = contentView.findViewById(R.id.uses_external_storage);
        directoryText = contentView.findViewById(R.id.files_directory);

        orphanedCountText = contentView.findViewById(R.id.orphaned_files_count);
        orphanedFilesText = contentView.findViewById(R.id.orphaned_files);

        showLoading();

        // Loading starts right away, so the layout stays hidden behind the spinner until the first
        // report arrives.
        loadReport();

        return rootView;
    }

    private void handleCopyClick(View view) {
        copyReport();
    }

    private void copyReport() {
        // Reads report without a null check. The copy button sits inside contentView, which
        // loadReport only makes visible after a successful load.
        String summary = "Downloaded files count: " + report.fileCount + "\nTotal size: " + report.totalSize + "\nFree size: " + report.freeSize + "\nUses external storage: " + (report.usesExternalStorage ? "Yes" : "No") + "\nDownloaded files directory: " + report.filesDirectory + "\nOrphaned files: " + report.orphanedFiles.size() + "\n" + formatOrphanedFiles(requireContext(), report.orphanedFiles);

        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText(null, summary);

        clipboard.setPrimaryClip(clipData);

        Snackbar.make(requireView(), R.string.report_copied_to_clipboard, Snackbar.LENGTH_SHORT).show();
    }

    private void handleDeleteClick(View view) {
        confirmDeleteOrphaned();
    }

    private void confirmDeleteOrphaned() {
        ConfirmationDialogListener confirmationListener = new ConfirmationDialogListener() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive() {
                deleteOrphanedFiles();
            }
        };

        // Only the positive choice acts; cancelling leaves the files and the report unchanged.
        showConfirmationDialog(getString(R.string.want_delete_orphaned_files), null, null, getString(R.string.delete), getString(R.string.cancel), confirmationListener);
    }

    private void deleteOrphanedFiles() {
        // Hides the report while deleting; the reload that follows shows it again.
        showLoading();

        BackgroundOperations.runRunnable("delete_orphaned", requireContext(), new Runnable() {
            @Override
            public void run() {
                // Deletes what the last report listed, not the result of a fresh scan.
                // deleteQuietly returns false instead of throwing when a file can't be removed, so
                // one stuck file does not stop the loop.
                for (OrphanedFile file : report.orphanedFiles) {
                    FileUtils.deleteQuietly(file.file);
                }
            }
        }).execute(new FragmentSuccessCallback<>(this, (Void aVoid) -> handleDeleteDone(aVoid)),
                new FragmentErrorCallback<>(this, (AsyncOperationException e) -> handleDeleteError(e)));
    }

    private void handleDeleteDone(Void aVoid) {
        loadReport();
    }

    /**
     * The error is only logged; the report is reloaded anyway so it shows which files remain.
     */
    private void handleDeleteError(AsyncOperationException e) {
        LogHelper.logError("downloaded_ep_report", "Can't delete orphaned files", e);
        loadReport();
    }

    private void showReport(ReportSummary r) {
        Context context = getContext();

        // A load can finish after the fragment is detached; without a context nothing is stored or
        // shown.
        if (context == null) {
            return;
        }

        this.report = r;

        filesCountText.setText(String.valueOf(r.fileCount));
        totalSizeText.setText(r.totalSize);
        freeSizeText.setText(r.freeSize);
        externalStorageText.setText(r.usesExternalStorage ? R.string.yes : R.string.no);
        directoryText.setText(r.filesDirectory);

        orphanedCountText.setText(String.valueOf(r.orphanedFiles.size()));

        orphanedFilesText.setText(formatOrphanedFiles(context, r.orphanedFiles));

        // The delete button appears only when there is something to delete.
        deleteOrphanedButton.setVisibility(r.orphanedFiles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String formatOrphanedFiles(Context context, List<OrphanedFile> orphanedFiles) {
        List<String> lines = new ArrayList<>();

        for (DownloadedEpisodesReportFragment.OrphanedFile file : orphanedFiles) {
            // Each entry gives the file name, its size formatted for the locale, then the podcast
            // folder name and podcast title. Entries are joined by a comma and a newline, and an
            // empty list gives an empty string.
            String fileEntry = file.file.getName() + " " + Formatter.formatFileSize(context, file.fileSize) + " (podcast: " + file.podcastName + " " + file.podcastTitle + ")";
            lines.add(fileEntry);
        }

        return TextUtils.join(",\n", lines);
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadReport() {
        Context context = requireContext();

        BackgroundOperations.runCallable("downloaded_episodes_report", requireContext(), new ReportLoader(this, context))
                .execute(new AsyncOperation.SuccessCallback<ReportSummary>() {
                    @Override
                    public void handleResult(ReportSummary result) {
                        showReport(result);
                        // The content is revealed only here, after showReport has stored the
                        // summary. The error path below hides the spinner but leaves the content
                        // hidden.
                        contentView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }, new AsyncOperation.ErrorCallback<AsyncOperationException>() {
                    @Override
                    public void handleError(AsyncOperationException e) {
                        LogHelper.logError("downloaded_ep_report", "Can't create downloaded files report", e);
                        progressBar.setVisibility(View.GONE);
                        showMessage("Can't create downloaded files report", 0);
                    }
                });
    }

    /**
     * Scans two levels: each child of the root is listed, and the entries inside it are collected.
     * listFiles returns null for a missing root or for a child that is a plain file, so those are
     * skipped, as are empty folders. Names starting with "tmp_" are left out, and collected
     * entries are added as they are, without looking further down.
     */
    static List<File> findDownloadedFiles(File podcastsRootDir) {
        File[] episodeDirs = podcastsRootDir.listFiles();

        if (episodeDirs == null) {
            return Collections.emptyList();
        }

        List<File> episodeFiles = new ArrayList<>();

        for (File episodeDir : episodeDirs) {
            File[] podcastFiles = episodeDir.listFiles();

            if (podcastFiles == null || podcastFiles.length == 0) {
                continue;
            }

            for (File podcastFile : podcastFiles) {
                if (podcastFile.getName().startsWith("tmp_")) {
                    continue;
                }

                episodeFiles.add(podcastFile);
            }
        }

        return episodeFiles;
    }

    /**
     * One file on disk whose name matches no known episode id. It carries its folder name, the
     * podcast title found for that folder or "-", and its size in bytes.
     */
    static class OrphanedFile {
        File file;
        String podcastName;
        String podcastTitle;
        long fileSize;

        public OrphanedFile(File file, String podcastName, String podcastTitle, long fileSize) {
            this.file = file;
            this.podcastName = podcastName;
            this.podcastTitle = podcastTitle;
            this.fileSize = fileSize;
        }
    }

    /**
     * The values the report shows. Sizes arrive already formatted as text, and the file count
     * covers every scanned file, not only orphans.
     */
    static class ReportSummary {
        int fileCount;
        String totalSize;
        String freeSize;
        boolean usesExternalStorage;
        String filesDirectory;
        List<OrphanedFile> orphanedFiles;

        public ReportSummary(int fileCount, String totalSize, String freeSize, boolean usesExternalStorage, String filesDirectory, List<OrphanedFile> orphanedFiles) {
            this.fileCount = fileCount;
            this.totalSize = totalSize;
            this.freeSize = freeSize;
            this.usesExternalStorage = usesExternalStorage;
            this.filesDirectory = filesDirectory;
            this.orphanedFiles = orphanedFiles;
        }
    }

    /**
     * Runs in the background and returns the whole summary, using the context it was created with
     * for settings, storage and repositories.
     */
    static class ReportLoader implements Callable<DownloadedEpisodesReportFragment.ReportSummary> {
        final DownloadedEpisodesReportFragment fragment;
        final Context context;

        ReportLoader(DownloadedEpisodesReportFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public DownloadedEpisodesReportFragment.ReportSummary call() {
            RepositoryProvider repositoryProvider = RepositoryProvider.getInstance();
            boolean usesExternalStorage = repositoryProvider.getSettingsRepository(this.context).isExternalStorageEnabled();
            String podcastsRoot = StorageUtils.getPodcastsRootDir(this.context);

            // Without a storage root there is nothing to scan, so the summary has zero files, "-"
            // for both sizes, no directory and no orphans.
            if (podcastsRoot == null) {
                LogHelper.logWarning("PodcastGuru", "Warning: podcastsRootDir is null!  Can't get offline episode ids");
                return new DownloadedEpisodesReportFragment.ReportSummary(0, "-", "-", usesExternalStorage, null, Collections.emptyList());
            }

            String totalSize = StorageUtils.getTotalSize(this.context);
            String freeSize = StorageUtils.getFreeSize(this.context);

            List<File> diskFiles = DownloadedEpisodesReportFragment.findDownloadedFiles(new File(podcastsRoot));

            // Don't assume the database is in sync with what's actually on the disk
            EpisodeRepository episodeRepository = RepositoryProvider.getInstance().getEpisodeRepository(this.context);

            PodcastRepository podcastRepository = RepositoryProvider.getInstance().getPodcastRepository(this.context);

            // File names are sent to the episode repository as candidate episode ids. The names it
            // returns exist there, and every other scanned file counts as orphaned. For example,
            // if files a, b and c are scanned and only a and c are returned, the single orphan is
            // b.
            List<String> offlineEpisodeIds = episodeRepository.getExistingEpisodeIds(diskFiles.stream().map(File::getName).collect(Collectors.toList()));

            // A set turns each membership check in the filter below into a hash lookup instead of
            // a list scan.
            Set<String> episodeIdsSet = CollectionUtils.toSet(offlineEpisodeIds);

            List<File> orphanedFiles = diskFiles.stream().filter(file -> isNameNotInSet(episodeIdsSet, file)).collect(Collectors.toList());

            List<DownloadedEpisodesReportFragment.OrphanedFile> orphanedFilesViewModel = new ArrayList<>(orphanedFiles.size());

            for (File orphanedFile : orphanedFiles) {
                File parentFile = orphanedFile.getParentFile();
                // A file with no parent folder can't be tied to a podcast, so it is left out of
                // the orphan list, though it still counts in the total.
                if (parentFile == null) {
                    continue;
                }

                String podcastFolder = parentFile.getName();

                // The parent folder name is passed to getPodcast; when that returns null, the
                // title shows as "-".
                Podcast podcast = podcastRepository.getPodcast(podcastFolder);
                String podcastTitle = podcast == null ? "-" : podcast.getTitle();

                orphanedFilesViewModel.add(new DownloadedEpisodesReportFragment.OrphanedFile(orphanedFile, podcastFolder, podcastTitle, orphanedFile.length()));
            }

            return new DownloadedEpisodesReportFragment.ReportSummary(diskFiles.size(), totalSize, freeSize, usesExternalStorage, podcastsRoot, orphanedFilesViewModel);
        }

        private static boolean isNameNotInSet(Set set, File file) {
            return !set.contains(file.getName());
        }
    }
}
