package com.dranerex.podcastguru.fragment;

import android.content.Context;

import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.EpisodeRepository;
import com.dranerex.podcastguru.repository.PodcastRepository;

import common.LogHelper;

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

/**
 * Builds the report in the background by scanning the podcasts root and comparing file names with
 * the episode IDs the repository knows.
 */
class DownloadedEpisodesReportFragment$ReportLoader implements Callable<DownloadedEpisodesReportFragment.ReportSummary> {
    final DownloadedEpisodesReportFragment this$0;
    final Context val$context;

    DownloadedEpisodesReportFragment$ReportLoader(DownloadedEpisodesReportFragment fragment, Context context) {
        this.this$0 = fragment;
        this.val$context = context;
    }

    @Override
    public DownloadedEpisodesReportFragment.ReportSummary call() {
        RepositoryProvider repositoryProvider = RepositoryProvider.getInstance();
        boolean usesExternalStorage = repositoryProvider.getSettingsRepository(this.val$context).isExternalStorageEnabled();
        String podcastsRoot = StorageUtils.getPodcastsRootDir(this.val$context);

        // With no root there is nothing to scan, so an empty report with placeholder sizes is
        // returned.
        if (podcastsRoot == null) {
            LogHelper.logWarning("PodcastGuru", "Warning: podcastsRootDir is null!  Can't get offline episode ids");
            return new DownloadedEpisodesReportFragment.ReportSummary(0, "-", "-", usesExternalStorage, null, Collections.emptyList());
        }

        String totalSize = StorageUtils.getTotalSize(this.val$context);
        String freeSize = StorageUtils.getFreeSize(this.val$context);

        List<File> diskFiles = DownloadedEpisodesReportFragment.findDownloadedFiles(new File(podcastsRoot));

        // Don't assume the database is in sync with what's actually on the disk
        EpisodeRepository episodeRepository = RepositoryProvider.getInstance().getEpisodeRepository(this.val$context);

        PodcastRepository podcastRepository = RepositoryProvider.getInstance().getPodcastRepository(this.val$context);

        // Each file name is treated as an episode ID, and only the IDs that exist in the
        // repository come back.
        List<String> offlineEpisodeIds = episodeRepository.getExistingEpisodeIds(diskFiles.stream().map(File::getName).collect(Collectors.toList()));

        // A set makes each name lookup constant time instead of a list scan.
        Set<String> episodeIdsSet = CollectionUtils.toSet(offlineEpisodeIds);

        List<File> orphanedFiles = diskFiles.stream().filter(file -> isNameNotInSet(episodeIdsSet, file)).collect(Collectors.toList());

        List<DownloadedEpisodesReportFragment.OrphanedFile> orphanedFilesViewModel = new ArrayList<>(orphanedFiles.size());

        // A file without a parent is left out of the orphan list, though it still counts in the
        // file total.
        for (File orphanedFile : orphanedFiles) {
            File parentFile = orphanedFile.getParentFile();
            if (parentFile == null) {
                continue;
            }

            String podcastFolder = parentFile.getName();

            // The folder name is used as the podcast ID. A podcast that is not found shows as "-".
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
