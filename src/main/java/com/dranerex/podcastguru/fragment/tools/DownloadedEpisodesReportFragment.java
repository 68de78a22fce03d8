/*
 * Builds a report on downloaded episode files on a background thread. The report covers the file
 * count, used and free space, the storage directory and orphaned files, whose names match no
 * episode ID the repository returns. onCreateView shows a spinner and starts loadReport. On
 * success, showReport stores the report and fills the views. copyReport and deleteOrphanedFiles
 * both read that stored report. Their buttons sit inside contentView, which stays hidden until a
 * report has loaded. Deleting orphans reloads the report whether the deletion succeeds or fails.
 */
package com.dranerex.podcastguru.fragment.tools;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import unnamed.AppComponents;
import unnamed.AsyncLoader;
import unnamed.AsyncResultHandler;
import unnamed.ApiError;
import unnamed.Callbacks;
import unnamed.ConfirmationListener;
import unnamed.DebugLogger;
import unnamed.DownloadPaths;
import unnamed.EpisodeRepository;
import unnamed.FragmentCallback;
import unnamed.OfflineEpisodeRepository;
import unnamed.PodcastHelper;
import unnamed.PodcastListStore;

/**
 * Report on downloaded episodes.  This fragment can find downloaded files that don't match
 * any known episode.
 */
public class DownloadedEpisodesReportFragment extends BaseFragment {

    public ScrollView contentView;
    public ProgressBar loadingProgress;
    public Button deleteOrphanedButton;


    public TextView downloadedFilesCount;
    public TextView totalSize;
    public TextView freeSize;
    public TextView usesExternalStorage;
    public TextView filesDirectory;
    public TextView orphanedFilesCount;
    public TextView orphanedFilesText;

    /**
     * Last report shown; null until the first load succeeds.
     */
    public DownloadReport report;

    /**
     * Sizes are kept as already formatted strings; when the root directory is unknown they are "-"
     * and the directory is null.
     */
    public static class DownloadReport {
        public int fileCount;
        public String totalSize;
        public String freeSize;
        public boolean usesExternalStorage;
        public String directory;
        public List<OrphanedFile> orphanedFiles;

        public DownloadReport(int fileCount, String totalSize, String freeSize, boolean usesExternalStorage,
                              String directory, List<OrphanedFile> orphanedFiles) {
            this.fileCount = fileCount;
            this.totalSize = totalSize;
            this.freeSize = freeSize;
            this.usesExternalStorage = usesExternalStorage;
            this.directory = directory;
            this.orphanedFiles = orphanedFiles;
        }
    }

    /**
     * podcastId is the name of the file's parent folder; podcastOwner is "-" when no podcast with
     * that ID is known.
     */
    public static class OrphanedFile {
        public File file;
        public String podcastId;
        public String podcastOwner;
        public long sizeBytes;

        public OrphanedFile(File file, String podcastId, String podcastOwner, long sizeBytes) {
            this.file = file;
            this.podcastId = podcastId;
            this.podcastOwner = podcastOwner;
            this.sizeBytes = sizeBytes;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloaded_episodes_report, container, false);

        contentView = rootView.findViewById(R.id.content);
        loadingProgress = rootView.findViewById(R.id.progress_loading);

        deleteOrphanedButton = contentView.findViewById(R.id.btn_delete_orphaned);
        deleteOrphanedButton.setOnClickListener( (view) -> confirmDeleteOrphaned());

        contentView.findViewById(R.id.btn_copy).setOnClickListener( (view) -> copyReport() );

        downloadedFilesCount = contentView.findViewById(R.id.downloaded_files_count);
        totalSize = contentView.findViewById(R.id.total_size);
        freeSize = contentView.findViewById(R.id.free_size);
        usesExternalStorage = contentView.findViewById(R.id.uses_external_storage);
        filesDirectory = contentView.findViewById(R.id.files_directory);
        orphanedFilesCount = contentView.findViewById(R.id.orphaned_files_count);
        orphanedFilesText = contentView.findViewById(R.id.orphaned_files);

        // Content is hidden until loadReport's success callback shows it again.
        showLoading();
        loadReport();

        return rootView;
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a plain-text copy of the same fields shown on screen, with fixed English labels, then
     * puts it on the clipboard.
     */
    public final void copyReport() {
        StringBuilder sb = new StringBuilder();
        sb.append("Downloaded files count: ").append(report.fileCount);
        sb.append("\nTotal size: ").append(report.totalSize);
        sb.append("\nFree size: ").append(report.freeSize);
        sb.append("\nUses external storage: ").append(report.usesExternalStorage ? "Yes" : "No");
        sb.append("\nDownloaded files directory: ").append(report.directory);
        sb.append("\nOrphaned files: ").append(report.orphanedFiles.size());
        sb.append("\n").append(describeOrphanedFiles(requireContext(), report.orphanedFiles));

        ClipboardManager cm = (ClipboardManager)requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, sb.toString()));
        Snackbar.make(requireView(), R.string.report_copied_to_clipboard,
                Snackbar.LENGTH_SHORT).show();
    }

    public final void confirmDeleteOrphaned() {
        showConfirmationDialog(getString(R.string.want_delete_orphaned_files),
                null,
                null,
                getString(R.string.delete),
                getString(R.string.cancel), new ConfirmationListener() {
                    @Override
                    public void onConfirm() {
                        deleteOrphanedFiles();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public final void deleteOrphanedFiles() {
        showLoading();
        // Deletion runs in the background over the stored report's list. deleteQuietly does not
        // throw when a file can't be removed, so a failed delete only shows up as the file still
        // being listed after the reload.
        AsyncLoader.execute("delete_orphaned", requireContext(), () -> {
            for (OrphanedFile orphanedFile: report.orphanedFiles) {
                FileUtils.deleteQuietly(orphanedFile.file);
            }
        }).then(new AsyncResultHandler<>(this, unused -> loadReport()), new FragmentCallback<>(this, e -> {
            DebugLogger.error("downloaded_ep_report", "Can't delete orphaned files", e);
            loadReport();
        }));
    }

    public final void showReport(DownloadReport report) {
        // Results that arrive after the fragment is detached are dropped, and the report field is
        // left unchanged.
        Context context = getContext();
        if (context == null) {
            return;
        }
        this.report = report;
        downloadedFilesCount.setText(String.valueOf(report.fileCount));
        totalSize.setText(report.totalSize);
        freeSize.setText(report.freeSize);
        usesExternalStorage.setText(report.usesExternalStorage ? R.string.yes : R.string.no);
        filesDirectory.setText(report.directory);
        orphanedFilesCount.setText(String.valueOf(report.orphanedFiles.size()));
        orphanedFilesText.setText(describeOrphanedFiles(context, report.orphanedFiles));
        // The delete button is offered only when there is something to delete.
        deleteOrphanedButton.setVisibility(report.orphanedFiles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Each entry reads as name, formatted size, podcast ID and owner, e.g. "ep1 2.0 MB (podcast:
     * 123 -)"; entries are joined with a comma and newline. An empty list gives an empty string.
     */
    public final String describeOrphanedFiles(Context context, List<OrphanedFile> orphanedFiles) {
        List<String> descriptions = new ArrayList<>();
        for (OrphanedFile orphanedFile : orphanedFiles) {
            descriptions.add(orphanedFile.file.getName() + " " + Formatter.formatFileSize(context, orphanedFile.sizeBytes) + " (podcast: " + orphanedFile.podcastId + " "
                    + orphanedFile.podcastOwner +")");
        }
        return TextUtils.join(",\n", descriptions);
    }

    public final void loadReport() {
        Context context = requireContext();
        // The context is captured before the background call so the worker does not call
        // requireContext itself.
        AsyncLoader.execute("downloaded_episodes_report", requireContext(), new Callable<DownloadReport>() {
            @Override
            public DownloadReport call() {

                boolean usesExternalStorage = AppComponents.getInstance().getSettings(context).isExternalStorageEnabled();
                String podcastsRootDir = DownloadPaths.getPodcastRootDir(context);
                // Without a root directory there is nothing to scan, so an empty report with "-"
                // sizes is returned.
                if (podcastsRootDir == null) {
                    DebugLogger.warn("PodcastGuru", "Warning: podcastsRootDir is null!  Can't get offline episode ids");
                    return new DownloadReport(0, "-", "-", usesExternalStorage, null, Collections.emptyList());
                }

                OfflineEpisodeRepository downloadRepo = OfflineEpisodeRepository.getInstance(context);
                OfflineEpisodeRepository.SpaceInfo spaceInfo = downloadRepo.getUsedSpaceInfoSync();
                String usedSpace = Formatter.formatFileSize(context, spaceInfo.getUsedBytes());
                String freeSpace = Formatter.formatFileSize(context, spaceInfo.getFreeBytes());

                List<File> fileList = listDownloadedFiles(new File(podcastsRootDir));

                EpisodeRepository episodeRepo = AppComponents.getInstance().getEpisodeRepository(context);
                PodcastListStore podcastListStore = AppComponents.getInstance().getPodcastListStore(context);
                // The file names are passed as episode IDs; a file counts as known only if its
                // name equals the ID of an episode the repository returns.
                Set<String> dbEpisodeIds = PodcastHelper.episodeIdSet(episodeRepo.getEpisodesByIds(
                        fileList.stream().map(File::getName).collect(Collectors.toList())));

                // Find orphaned files
                List<OrphanedFile> orphanedFiles = new ArrayList<>(fileList.stream().filter(file -> !dbEpisodeIds.contains(file.getName())).collect(Collectors.toList()).size());
                // The same filter runs twice; the first pass only sizes the list. A file with no
                // parent folder is skipped, so the orphan list can be shorter than that size.
                for (File orphanedFile: fileList.stream().filter(file -> !dbEpisodeIds.contains(file.getName())).collect(Collectors.toList())) {
                    File parentFile = orphanedFile.getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String podcastId = parentFile.getName();
                    Podcast p = podcastListStore.getPodcast(podcastId);
                    // The file length is read now, so the size shown is the size at scan time.
                    orphanedFiles.add(new OrphanedFile(orphanedFile, podcastId, p == null ? "-" : p.getOwner(),
                            orphanedFile.length()));

                }

                return new DownloadReport(fileList.size(), usedSpace, freeSpace, usesExternalStorage,
                        podcastsRootDir, orphanedFiles);
            }
        }).then(
                newReport -> {
                    // The views are filled before the content is made visible, so no empty fields
                    // are shown.
                    showReport(newReport);
                    contentView.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                }, new Callbacks.ErrorCallback<ApiError>() {
                    @Override
                    public void onError(ApiError result) {
                        // On error only the spinner is hidden; the content stays hidden and a
                        // toast explains why.
                        DebugLogger.error("downloaded_ep_report", "Can't create downloaded files report", result);
                        loadingProgress.setVisibility(View.GONE);
                        showToast("Can't create downloaded files report", 0);
                    }
                }
        );
    }

    /**
     * @param downloadDir - root download directory
     * @return list of all downloaded episode files
     */
    public static List<File> listDownloadedFiles(File downloadDir) {
        // listFiles returns null when the path is not a readable directory, and then the result is
        // an empty list.
        File[] podcastDirs = downloadDir.listFiles();
        if (podcastDirs == null) {
            return Collections.emptyList();
        }

        List<File> result = new ArrayList<>();
        // Only two levels are scanned: each entry in the root is treated as a podcast folder, and
        // its direct children as episode files. Plain files in the root give null from listFiles
        // and are skipped. Names starting with "tmp_" are left out of the result.
        for (File podcastDir: podcastDirs) {
            File episodeFiles[] = podcastDir.listFiles();
            if (episodeFiles == null || episodeFiles.length == 0) {
                continue;
            }
            for (File episodeFile: episodeFiles) {
                String fileName = episodeFile.getName();
                if (!fileName.startsWith("tmp_")) {
                    result.add(episodeFile);
                }
            }
        }
        return result;
    }

}
