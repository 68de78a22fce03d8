/*
 * Lets the user build or edit a smart playlist by ticking subscribed podcasts and setting an
 * episode age limit and an episode count limit, then saving them. onCreate reads the playlist id
 * and name from the arguments and loads the stored limits. onViewCreated wires the input dialogs
 * and the save button, loads the stored podcast keys when editing, and then loads the
 * subscriptions. The shared state is selectedPodcastIds, ageLimit and numberLimit, which callbacks
 * change. The first edit enables the back callback, so leaving afterwards asks for confirmation.
 * Saving creates the playlist first when there is no id, writes the limits and podcasts, and
 * finishes the activity on success.
 */
package com.dranerex.podcastguru.fragment.playlist;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.playlist.SmartPlaylistEditActivity;
import com.dranerex.podcastguru.dialog.SimpleInputDialogFragment;
import com.dranerex.podcastguru.fragment.base.BasePodcastListFragment;
import com.dranerex.podcastguru.model.Podcast;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.ConfirmationListener;
import unnamed.DebugLogger;
import unnamed.PlaylistUtils;
import unnamed.Subscriptions;

public class SmartPlaylistEditFragment extends BasePodcastListFragment implements SimpleInputDialogFragment.ValueSetListener {

    /**
     * Identifiers handed to each SimpleInputDialogFragment; onValueSet compares against them to
     * tell which limit the returned value belongs to.
     */
    private static final String INPUT_TYPE_EPISODE_AGE_LIMIT = "episode_age_limit";
    private static final String INPUT_TYPE_EPISODE_NUMBER_LIMIT = "episode_number_limit";

    public Button saveButton;
    public TextView ageLimitView;
    public TextView numberLimitView;
    public String playlistId;
    public String playlistName;
    /**
     * Keys of ticked podcasts. It is seeded from the stored playlist, trimmed to current
     * subscriptions, toggled by onPodcastChanged, and copied into a list on save.
     */
    public final Set<String> selectedPodcastIds = new HashSet<>();
    /**
     * Starts disabled, so back exits without a prompt until onValueSet or onPodcastChanged records
     * the first edit and enables it.
     */
    public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            confirmDiscard();
        }
    };
    /**
     * Loaded in onCreate, replaced by onValueSet and written by savePlaylistById.
     */
    public int ageLimit;
    public int numberLimit;

    /**
     * Only confirming finishes the host activity; cancelling keeps the user on the screen with the
     * edits intact.
     */
    private void confirmDiscard() {
        showConfirmationDialog(getString(R.string.discard_your_changes), null, null, getString(R.string.yes), getString(R.string.no), new ConfirmationListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    /**
     * A null playlistId marks a new playlist, which savePlaylist creates before saving its
     * contents.
     */
    public static SmartPlaylistEditFragment newInstance(String playlistId, String playlistName) {
        SmartPlaylistEditFragment fragment = new SmartPlaylistEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlist_id", playlistId);
        bundle.putString("playlist_name", playlistName);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void finish() {
        // The fragment may already be detached when the dialog answers, so getActivity() can be
        // null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onValueSet(String identifier, String value) {
        int intValue;
        // Input that does not parse is dropped before the back callback is enabled, so it is not
        // counted as an edit. This covers an empty string and numbers beyond int range, such as
        // "9999999999".
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return;
        }
        backPressedCallback.setEnabled(true);
        if (INPUT_TYPE_EPISODE_AGE_LIMIT.equals(identifier)) {
            ageLimit = intValue;
            // The view shows the raw text while the field holds the parsed value, so "007" is
            // displayed as typed but stored as 7.
            ageLimitView.setText(value);
        } else if (INPUT_TYPE_EPISODE_NUMBER_LIMIT.equals(identifier)) {
            numberLimit = intValue;
            numberLimitView.setText(value);
        } else {
            DebugLogger.error("PodcastGuru", "onValueSet - unknown input tag: " + identifier);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_smart_playlist_edit;
    }

    @Override
    public void onPodcastChanged(Podcast podcast, boolean isSelected) {
        // Any toggle counts as an edit, even one that is later undone.
        backPressedCallback.setEnabled(true);
        if (isSelected) {
            selectedPodcastIds.add(podcast.getKey());
        } else {
            selectedPodcastIds.remove(podcast.getKey());
        }
    }

    @Override
    public void onPodcastItemClick(@NonNull View view, @NonNull Podcast podcast) {
        // no op
    }

    // Orders selected podcasts first, then by owner.
    private static class SelectedFirstComparator implements Comparator<Podcast> {

        private final SmartPlaylistEditFragment fragment;

        private SelectedFirstComparator(SmartPlaylistEditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int compare(Podcast o1, Podcast o2) {
            // Membership is checked against the live selection, so the order reflects whatever is
            // selected at the moment of sorting.
            boolean selected1 = fragment.selectedPodcastIds.contains(o1.getKey());
            boolean selected2 = fragment.selectedPodcastIds.contains(o2.getKey());
            if (selected1 != selected2) {
                // The arguments are swapped so selected podcasts sort first: selected1=true and
                // selected2=false gives compare(false, true) < 0, which puts o1 ahead.
                return ObjectUtils.compare(selected2, selected1);
            }
            // Within each group podcasts are ordered by owner; ObjectUtils.compare places a null
            // owner before non-null ones.
            return ObjectUtils.compare(o1.getOwner(), o2.getOwner());
        }
    }

    @Override
    public void showPodcasts(List<Podcast> podcasts, Set<String> updatedPodcastIds) {
        super.showPodcasts(podcasts, updatedPodcastIds);
        // The save button is shown only once a list is on screen and is hidden again by showError.
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String title, String message) {
        super.showError(title, message);
        saveButton.setVisibility(View.GONE);
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    /**
     * Must run after any stored keys are in selectedPodcastIds, because both the sort and the trim
     * read that set.
     */
    public final void loadSubscribedPodcasts() {
        Subscriptions.observeOnce(getPodcastRepository().getAllLiveList(),
                (List<Podcast> subscribedPodcasts) -> {
                    if (subscribedPodcasts != null) {
                        if (!selectedPodcastIds.isEmpty()) {
                            // With nothing selected the repository order is kept.
                            subscribedPodcasts.sort(new SelectedFirstComparator(SmartPlaylistEditFragment.this));
                        }
                        if (subscribedPodcasts.isEmpty()) {
                            // With no subscriptions the error path hides the save button, so an
                            // empty playlist cannot be saved from here.
                            showError(getString(R.string.you_are_not_subscribed_to_any), null);
                        } else {
                            final Set<String> subscribedKeys = subscribedPodcasts.stream().map(Podcast::getKey).collect(Collectors.toSet());
                            // Drops stored keys for podcasts that are no longer subscribed. For
                            // example, stored {a,b} with subscriptions {a,c} leaves {a}.
                            selectedPodcastIds.removeIf(k -> !subscribedKeys.contains(k));
                            updatePodcasts(subscribedPodcasts, selectedPodcastIds);
                        }
                    } else {
                        DebugLogger.error("PodcastGuru", "Couldn't get subscribed podcasts");
                    }
                });
    }

    public final void savePlaylist() {
        // An empty selection is refused with a toast, and nothing is created or written.
        if (selectedPodcastIds.isEmpty()) {
            showToastResource(R.string.select_at_least_one_podcast, Toast.LENGTH_SHORT);
            return;
        }
        if (playlistId == null) {
            // The new id is kept in playlistId, so a later save updates the same playlist instead
            // of creating another.
            PlaylistUtils.createPlaylist(requireContext(), playlistName, true, p -> {
                playlistId = p.getPlaylistId();
                savePlaylistById(playlistId);
            });
        } else {
            savePlaylistById(playlistId);
        }
    }

    public final void savePlaylistById(@NonNull String id) {
        // The limits are written before the podcast list, so they persist even if the list save
        // then fails.
        getFeedManager().setAgeLimit(id, ageLimit);
        getFeedManager().setNumberLimit(id, numberLimit);
        // The callback's argument is null on success and a throwable on failure. A failure only
        // toasts, and only while the fragment is resumed.
        getFeedManager().saveSmartPlaylistPodcasts(id, new ArrayList<>(selectedPodcastIds), createBoostCallback(),
                t -> {
                    if (t != null) {
                        if (isResumed()) {
                            showToastResource(R.string.error_try_again, Toast.LENGTH_SHORT);
                        }
                    } else {
                        FragmentActivity activity = getActivity();
                        // The cast requires the host to be a SmartPlaylistEditActivity.
                        if (activity != null) {
                            ((SmartPlaylistEditActivity) activity).finishWithResult();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlistId = getArguments().getString("playlist_id");
            playlistName = getArguments().getString("playlist_name");
            // The limits are read using playlistId, which is null for a new playlist.
            ageLimit = getFeedManager().getAgeLimit(playlistId);
            numberLimit = getFeedManager().getNumberLimit(playlistId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each limit row opens a numeric input dialog tagged with the identifier that onValueSet
        // switches on.
        view.findViewById(R.id.episode_age_limit_layout).setOnClickListener(
                v -> SimpleInputDialogFragment.newInstance(INPUT_TYPE_EPISODE_AGE_LIMIT,
                        getString(R.string.episode_age_limit), getString(R.string.episode_age_limit_input_hint),
                        InputType.TYPE_CLASS_NUMBER).show(getChildFragmentManager(), null));

        view.findViewById(R.id.episode_number_limit_layout).setOnClickListener(
                v -> SimpleInputDialogFragment.newInstance(INPUT_TYPE_EPISODE_NUMBER_LIMIT,
                        getString(R.string.episode_number_limit), getString(R.string.episode_number_limit_input_hint),
                        InputType.TYPE_CLASS_NUMBER).show(getChildFragmentManager(), null));

        ageLimitView = view.findViewById(R.id.episode_age_limit);
        numberLimitView = view.findViewById(R.id.episode_number_limit);

        // Shows the limits loaded in onCreate until a dialog supplies a new value.
        ageLimitView.setText(String.valueOf(ageLimit));
        numberLimitView.setText(String.valueOf(numberLimit));

        saveButton = view.findViewById(R.id.button_save_podcasts);
        saveButton.setOnClickListener(v -> savePlaylist());

        // When editing, the stored keys are loaded before the subscriptions so they are ticked and
        // sorted first. If that load fails, the error is only logged and the subscription list is
        // never loaded.
        if (playlistId != null) {
            getFeedManager().loadSmartPlaylistPodcasts(playlistId, newCancelable(),
                    (List<String> keys) -> {
                        selectedPodcastIds.addAll(keys);
                        loadSubscribedPodcasts();
                    },
                    t -> DebugLogger.error("PodcastGuru", "loadSmartPlaylistPodcasts failed", (Throwable) t));
        } else {
            loadSubscribedPodcasts();
        }

        // Registering with the view lifecycle owner removes the callback when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
    }
}
