/*
 * Lets the user edit the tags of the one podcast passed in the arguments bundle under "podcast".
 * Its current tags are loaded from the tag repository and shown as removable chips, followed by an
 * "add new tag" chip. All tags known to the repository plus the built-in genre names, minus any
 * already selected (compared ignoring case), are then shown as suggestion chips sorted ignoring
 * case. Tapping a suggestion stores it and adds it to the selected group, and tapping a selected
 * chip removes it and reloads both groups. The options menu and the add chip both open
 * AddNewTagActivity for this podcast and reload on RESULT_OK.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.AddNewTagActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.Analytics;
import unnamed.AccessibilityText;
import unnamed.FragmentCallback;
import unnamed.Genre;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Fragment for editing the tags of a podcast
 */
public class EditPodcastTagsFragment extends BaseFragment {
    /**
     * Stores the podcast under the "podcast" key that onCreate reads back; arguments set this way
     * are kept when the system recreates the fragment, unlike constructor parameters.
     */
    public static EditPodcastTagsFragment newInstance(Podcast podcast) {
        EditPodcastTagsFragment fragment = new EditPodcastTagsFragment();
        Bundle args = new Bundle();
        args.putParcelable("podcast", podcast);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays null if the fragment was created without arguments; every repository call below reads
     * its key, so it must be set.
     */
    public Podcast podcast;
    public ChipGroup selectedTagsGroup;
    public ChipGroup suggestedTagsGroup;

    /**
     * Current tags of the podcast as last loaded; the add path copies it into a new ArrayList
     * before appending instead of appending to the loaded list.
     */
    public List<String> selectedTags;

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment reaches the created state; only a RESULT_OK reply triggers a reload.
     */
    public final ActivityResultLauncher<Intent> addTagLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult o) {
                            if (o.getResultCode() == Activity.RESULT_OK) {
                                // Refresh after user added a tag
                                loadPodcastTags();
                            }
                        }
                    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            podcast = getArguments().getParcelable("podcast");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_podcast_tags, container, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_edit_tags, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            startAddTagActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the add menu item never appears.
        setHasOptionsMenu(true);

        selectedTagsGroup = view.findViewById(R.id.chip_group_selected_tags);
        suggestedTagsGroup = view.findViewById(R.id.chip_group_suggested_tags);

        // Runs only after both chip groups are looked up, since the load callbacks render into
        // them.
        loadPodcastTags();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreenView(getContext(), "EditPodcastTags");
    }

    private void startAddTagActivity() {
        // The intent carries only this podcast's key, wrapped in a mutable ArrayList.
        Intent intent = AddNewTagActivity.createIntent(requireContext(), new ArrayList<>(Collections.singletonList(podcast.getKey())));
        addTagLauncher.launch(intent);
    }

    /**
     * Chains the two loads: selected tags first, then suggestions, because suggestions are
     * filtered against the selected list. The canUpdateUi guard drops results that arrive after
     * the view is gone.
     */
    private void loadPodcastTags() {
        getTagRepository().getTagsForPodcast(podcast.getKey(), new FragmentCallback<>(this, tags -> {
            if (!canUpdateUi()) {
                return;
            }
            selectedTags = tags;
            renderSelectedTags(selectedTags);
            loadSuggestedTags(selectedTags);
        }));
    }

    public final void loadSuggestedTags(List<String> selectedTags) {
        getTagRepository().getAllTags(new FragmentCallback<>(this, podcastTags -> {
            if (!canUpdateUi()) {
                return;
            }
            // Flattens every podcast's tag list into one set, so exact duplicates collapse: "News"
            // on two podcasts gives one entry, but "news" and "News" both remain.
            Set<String> suggestedTagSet = podcastTags.values().stream().flatMap(List::stream).collect(Collectors.toSet());

            List<String> suggestedTags = new ArrayList<>(suggestedTagSet);

            Set<String> suggestedTagLowerCasedSet = suggestedTagSet.stream().map(s -> s.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());

            // Genre names are added only when no existing tag matches them ignoring case; if a
            // podcast already has "comedy", the built-in "Comedy" is skipped.
            suggestedTags.addAll(Arrays.stream(Genre.GENRES)
                    .map(defaultTag -> getString(defaultTag.getNameResId()))
                    .filter(s -> !suggestedTagLowerCasedSet.contains(s.toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList()));

            // exclude selected tags from suggestions
            Set<String> selectedTagLowerCasedSet = selectedTags.stream().map(s -> s.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());

            // Drops anything already selected, ignoring case, and sorts ignoring case, so "art"
            // comes before "Books".
            List<String> selectableTags = suggestedTags.stream().filter(t -> !selectedTagLowerCasedSet.contains(t.toLowerCase(Locale.ROOT))).sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());

            renderSuggestedTags(selectableTags);
        }));
    }

    /**
     * Rebuilds the group from scratch on each call so no stale chips remain; the add chip is
     * appended after all tag chips.
     */
    public final void renderSelectedTags(List<String> tags) {
        selectedTagsGroup.removeAllViews();

        for (String currentTag : tags) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.component_tag_input_chip, selectedTagsGroup, false);
            chip.setText(currentTag);
            selectedTagsGroup.addView(chip);
            // Any checked-state change on a selected chip, to checked or unchecked, removes that
            // tag.
            chip.setOnCheckedChangeListener(removeTagListener);

            AccessibilityText.setClickActionLabel(chip, R.string.delete);
        }
        Chip addNewTagChip = (Chip) getLayoutInflater().inflate(R.layout.layout_library_filter_chip, selectedTagsGroup, false);
        addNewTagChip.setText(getString(R.string.add_new_tag));
        addNewTagChip.setChipIcon(ContextCompat.getDrawable(addNewTagChip.getContext(), R.drawable.ic_plus_solid));
        addNewTagChip.setChipIconTint(ContextCompat.getColorStateList(addNewTagChip.getContext(), R.color.library_chip_text_color));
        addNewTagChip.setChipIconVisible(true);
        AccessibilityText.setClickActionLabel(addNewTagChip, R.string.add_new_tag);

        addNewTagChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    return;
                }
                // Unchecked again at once so the chip acts as a button; the repeated callback with
                // false stops at the guard above.
                compoundButton.setChecked(false);
                startAddTagActivity();
            }
        });
        selectedTagsGroup.addView(addNewTagChip);
    }

    /**
     * Clears and refills the suggestions group; each chip adds its own text as a tag when checked.
     */
    public final void renderSuggestedTags(List<String> tags) {
        suggestedTagsGroup.removeAllViews();

        for (String t : tags) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.layout_library_filter_chip, suggestedTagsGroup, false);
            chip.setText(t);

            AccessibilityText.setClickActionLabel(chip, R.string.add);

            suggestedTagsGroup.addView(chip);
            chip.setOnCheckedChangeListener(addSuggestedTagListener);
        }
    }

    /**
     * Reads the tag name from the chip text, asks the repository to drop it for this podcast, and
     * reloads both groups once the repository runs the callback.
     */
    public final CompoundButton.OnCheckedChangeListener removeTagListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            final String tagName = compoundButton.getText().toString();
            // remove selected tag and reload
            getTagRepository().removeTag(tagName, podcast.getKey(), new Runnable() {
                @Override
                public void run() {
                    loadPodcastTags();
                }
            });
        }
    };

    public final CompoundButton.OnCheckedChangeListener addSuggestedTagListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (!b) {
                return;
            }
            // Hidden at once so the suggestion cannot be tapped twice while the add is pending; it
            // stays hidden, since only the selected group is redrawn after the add.
            compoundButton.setVisibility(View.GONE);
            final String tagName = compoundButton.getText().toString();
            getTagRepository().addTag(tagName, Collections.singletonList(podcast.getKey()), new Runnable() {
                @Override
                public void run() {
                    if (!canUpdateUi()) {
                        return;
                    }
                    // Appends locally instead of reloading from the repository, so the suggestions
                    // group is not rebuilt here.
                    selectedTags = new ArrayList<>(selectedTags);
                    selectedTags.add(tagName);
                    renderSelectedTags(selectedTags);
                }
            });
        }
    };
}
