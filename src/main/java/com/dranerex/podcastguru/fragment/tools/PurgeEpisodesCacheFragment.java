package com.dranerex.podcastguru.fragment.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import ii.TaskError;
import ii.TaskRunner;

import ji.TaskFailureListener;
import ji.TaskSuccessListener;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * A fragment responsible for displaying the controls for our episodes cache purging tool.
 */
public class PurgeEpisodesCacheFragment extends BaseFragment {

    private ProgressBar progressBar;

    private ScrollView contentView;

    private TextView titleLabel;
    private Button deleteButton;
    private TextView episodesCountLabel;

    private int deletedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_purge_episodes_cache, container, false);

        contentView = (ScrollView) fragmentView.findViewById(R.id.content);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_loading);

        deleteButton = (Button) fragmentView.findViewById(R.id.btn_delete);
        titleLabel = (TextView) fragmentView.findViewById(R.id.title_label);
        episodesCountLabel = (TextView) fragmentView.findViewById(R.id.episodes_count);

        deleteButton.setOnClickListener(this::onDeleteClick);

        showProgress();
        loadOldEpisodesCount();

        return fragmentView;
    }

    /**
     * Displays the progress bar.
     */
    private void showProgress() {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Displays the tool's controls.
     */
    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs a background task which loads a count of the number of old episodes.
     */
    private void loadOldEpisodesCount() {
        progressBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        final Context context = requireContext();

        TaskRunner.create("load_old_episodes_count", context, new Callable<Integer>() {

            @Override
            public Integer call() {
                return PodcastDbUtil.countUnsubscribedEpisodes(context);
            }
        }).start(new TaskSuccessListener<>(this, this::showDeletedCount), new TaskFailureListener<>(this, this::showCountLoadError));
    }

    /**
     * Handles delete clicks.
     */
    private void onDeleteClick(View v) {
        purgeNextBatch();
    }

    /**
     * Purges one batch of old episodes.
     */
    private void purgeNextBatch() {
        // A batch's success callback can re-enter here after the fragment has lost its context;
        // the purge loop then simply stops.
        final Context context = getContext();
        if (context == null) {
            return;
        }

        deleteButton.setVisibility(View.GONE);
        titleLabel.setText(R.string.number_of_deleted_episodes);

        // Shows the running total before each batch, starting from 0 on the first click.
        episodesCountLabel.setText(String.valueOf(deletedCount));

        TaskRunner.create("purge_episodes_cache", context, new Callable<Integer>() {

            @Override
            public Integer call() {
                // Each run deletes at most 100 episodes. For 250 old episodes the runs delete 100,
                // 100 and 50, and a fourth run returning 0 ends the loop.
                List oldEpisodes = PodcastDbUtil.getOrphanEpisodeIds(context, 100);
                return PodcastDbUtil.removeEpisodes(context, oldEpisodes);
            }
        }).start(new TaskSuccessListener<>(this, new Consumer<Integer>() {

            @Override
            public void accept(Integer count) {
                // Any run that deleted something starts another run; the loop ends only when a run
                // deletes nothing.
                if (count > 0) {
                    deletedCount += count;
                    purgeNextBatch();
                } else {
                    // Final label is the total followed by the done text in parentheses.
                    episodesCountLabel.setText(deletedCount + " (" + getString(R.string.done) + ")");
                }
            }
        }), new TaskFailureListener<>(this, this::showPurgeError));
    }

    /**
     * Called when the old episodes count has been loaded.
     *
     * @param episodesCount the episodes count.
     */
    private void showDeletedCount(Integer episodesCount) {
        // Shows the number of old episodes found by the count task, before anything is deleted.
        showContent();
        episodesCountLabel.setText(String.valueOf(episodesCount));
    }

    /**
     * Called when the issue occurred while trying to purge a batch of old episodes.
     *
     * @param error the error details.
     */
    private void showPurgeError(TaskError error) {
        titleLabel.setText(R.string.error);
        episodesCountLabel.setText(null);
        // The button returns so the user can retry; deletedCount is kept, so a retry adds to the
        // existing total.
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the issue occurred while trying loading old episodes count.
     *
     * @param error the error details.
     */
    private void showCountLoadError(TaskError error) {
        showContent();

        // Only the label reports the failure; the delete button is left visible.
        episodesCountLabel.setText(getString(R.string.error));
    }

}
