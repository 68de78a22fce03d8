/*
 * Lets the user manage custom tags across all subscribed podcasts: the tags in every podcast's
 * list, deduplicated ignoring case, appear as chips in one filter group, plus an "add new tag"
 * chip. The podcast list marks and sorts first the podcasts carrying the checked tag.
 * Subscriptions arrive from live data into podcasts and the podcast-to-tags map from the tag
 * repository into podcastTags, and refreshTagFilter does nothing until both are present. Checking
 * or unchecking a podcast updates the in-memory map and the repository together. Close icons on
 * tag chips go through TagChipClickListener, which may delete the tag from every podcast after
 * confirmation.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.AddNewTagActivity;
import com.dranerex.podcastguru.fragment.base.BasePodcastListFragment;
import com.dranerex.podcastguru.model.GenreFilter;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;

import unnamed.AccessibilityText;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.FragmentCallback;
import unnamed.FilterKind;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Fragment for editing custom tags
 */
public class EditTagsFragment extends BasePodcastListFragment {

    public TextView selectPodcastsLabel;
    public ChipGroup tagFilterGroup;

    /**
     * Null until the first subscriptions emission; refreshTagFilter replaces it with a copy sorted
     * by tag membership, then owner.
     */
    public List<Podcast> podcasts;
    /**
     * Podcast key to tag names as returned by the repository; selection changes and deletions edit
     * these lists in place so filtering reflects them without a reload.
     */
    public Map<String, List<String>> podcastTags;
    /**
     * Recomputed from the checked chip on every refreshTagFilter that gets past its null check;
     * also set by the add-tag result so renderTagChips can re-check the new chip.
     */
    public GenreFilter selectedTag;

    public final ActivityResultLauncher<Intent> addTagLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult o) {
                            if (o.getResultCode() == Activity.RESULT_OK) {
                                // select new tag in result
                                Intent intent = o.getData();
                                if (intent != null) {
                                    String tag = intent.getStringExtra(AddNewTagActivity.EXTRA_TAG_NAME);
                                    if (tag != null) {
                                        // Remembered so renderTagChips checks the new tag's chip
                                        // once the reloaded map contains it.
                                        selectedTag = GenreFilter.forCustomTag(tag);
                                    }
                                }
                                // refresh after
                                loadPodcastTagMap();
                            }
                        }
                    });

    @Override
    public void onPodcastItemClick(View v, Podcast podcast) {
    }

    /**
     * Ignored while no tag is selected. searchName, the filter's label, is matched against each
     * stored tag lowercased with Locale.ROOT, while tagName is the value stored and sent to the
     * repository.
     */
    @Override
    public void onPodcastChanged(Podcast podcast, boolean selected) {
        if (selectedTag == null) {
            return;
        }
        String tagName = selectedTag.getTagName();
        String searchName = selectedTag.getLabel();

        // Creates an empty list for a podcast with no tags yet, so the add below has a target.
        List<String> podcastTagList = this.podcastTags.computeIfAbsent(podcast.getKey(), k -> new ArrayList<>());

        if (selected) {
            // The local list gets the tag only when no case-insensitive match exists, but the
            // repository add is issued either way.
            if (!containsTag(podcastTagList, searchName)) {
                podcastTagList.add(tagName);
            }

            // persist the added tag
            getTagRepository().addTag(tagName, Collections.singletonList(podcast.getKey()), null);
        } else {
            // Removes every spelling that lowercases to searchName from the local list; the
            // repository is asked to remove tagName only.
            podcastTagList.removeIf(t -> t.toLowerCase(Locale.ROOT).equals(searchName));
            getTagRepository().removeTag(tagName, podcast.getKey(), null);
        }
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_tags;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_edit_tags, menu);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        tagFilterGroup = view.findViewById(R.id.chip_group_all_tags);
        selectPodcastsLabel = view.findViewById(R.id.select_podcasts_label);

        showLoading();
        // Each subscription emission replaces podcasts with a fresh list and re-runs the filter;
        // the observer is bound to the view lifecycle, so it stops when the view is destroyed.
        getPodcastRepository().getAllSubscriptionsLiveData().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Map<String, Podcast>>() {
            @Override
            public void onChanged(Map<String, Podcast> podcastMap) {
                onTagMapChanged(podcastMap);
            }

            public void onTagMapChanged(Map<String, Podcast> map) {
                podcasts = new ArrayList<>(map.values());
                refreshTagFilter();
            }
        });
        // Loaded alongside the subscriptions; whichever arrives second is the one that gets past
        // the null check in refreshTagFilter.
        loadPodcastTagMap();

        // Any change of the checked chip, including to none, re-runs the filter.
        tagFilterGroup.setOnCheckedStateChangeListener(new ChipGroup.OnCheckedStateChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup group, @NonNull List<Integer> checkedIds) {
                refreshTagFilter();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            launchAddTag();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entries are lowercased with Locale.ROOT but searchName is compared as given, so "Jazz" in
     * the list matches searchName "jazz".
     */
    public final boolean containsTag(List<String> podcastTagList, String searchName) {
        return podcastTagList.stream().anyMatch(new Predicate<String>() {
            @Override
            public boolean test(String t) {
                return t.toLowerCase(Locale.ROOT).equals(searchName);
            }
        });
    }

    /**
     * Replaces the whole map, redraws the chips and then re-filters, in that order, so the filter
     * reads the new chips.
     */
    public final void loadPodcastTagMap() {
        getTagRepository().getAllTags(new FragmentCallback<>(this, new Consumer<Map<String, List<String>>>() {
            @Override
            public void accept(Map<String, List<String>> tags) {
                podcastTags = tags;
                renderTagChips();
                refreshTagFilter();
            }
        }));
    }

    /**
     * Only the add-new filter gets a localized label; every other kind shows its tag name.
     */
    public String getTagDisplayName(GenreFilter tag) {
        if (tag.getKind() == FilterKind.addNewTag) {
            return getString(R.string.add_new_tag);
        }
        return tag.getTagName();
    }

    public final Chip createTagChip(GenreFilter tag) {
        Chip tagChip = (Chip) getLayoutInflater().inflate(R.layout.layout_library_filter_chip, tagFilterGroup, false);
        tagChip.setText(getTagDisplayName(tag));
        // The GenreFilter is kept as the view's tag so refreshTagFilter can read it back from the
        // checked chip.
        tagChip.setTag(tag);
        return tagChip;
    }

    public final void renderTagChips() {
        tagFilterGroup.removeAllViews();
        Drawable closeIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_24);

        // Holds lowercased names already shown, so "News" and "news" yield one chip, labelled with
        // whichever spelling the map iteration meets first.
        Set<String> tagSet = new HashSet<>();
        for (List<String> tags : podcastTags.values()) {
            for (String tagFromMap : tags) {
                String tagLowerCase = tagFromMap.toLowerCase(Locale.ROOT);
                if (!tagSet.contains(tagLowerCase)) {
                    tagSet.add(tagLowerCase);

                    GenreFilter tag = GenreFilter.forCustomTag(tagFromMap);
                    Chip tagChip = createTagChip(tag);
                    tagChip.setCloseIcon(closeIcon);
                    tagChip.setCloseIconVisible(true);

                    // Close-icon taps go to TagChipClickListener, which removes the chip directly
                    // or asks for confirmation first.
                    tagChip.setOnCloseIconClickListener(new TagChipClickListener(EditTagsFragment.this, tag, tagChip));
                    tagFilterGroup.addView(tagChip);

                    // Re-checks the remembered selection after the group was cleared; checking it
                    // also fires the group's change listener.
                    if (tag.equals(selectedTag)) {
                        tagChip.setChecked(true);
                    }
                }
            }
        }
        // Appended last; its kind is not tag, so refreshTagFilter never makes it the selection.
        Chip addNewChip = createTagChip(GenreFilter.ADD_TAG);
        addNewChip.setChipIcon((ContextCompat.getDrawable(addNewChip.getContext(), R.drawable.ic_plus_solid)));
        addNewChip.setChipIconTint((ContextCompat.getColorStateList(addNewChip.getContext(), R.color.library_chip_text_color)));
        addNewChip.setChipIconVisible(true);

        addNewChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                // Unchecked at once so it behaves as a button; the repeated callback with false
                // stops at the guard above.
                compoundButton.setChecked(false);
                launchAddTag();
                refreshTagFilter();
            }
        });
        tagFilterGroup.addView(addNewChip);
    }

    public final void launchAddTag() {
        // Unlike the per-podcast editor, no podcast keys are passed.
        ArrayList<String> podcastKeys = new ArrayList<>(Collections.emptyList());
        Intent addTag = AddNewTagActivity.createIntent(requireContext(), podcastKeys);
        addTagLauncher.launch(addTag);
    }

    /**
     * Collects keys of podcasts whose list matches the filter's label ignoring stored case; used
     * to mark and sort the list and to decide whether a deletion needs confirmation.
     */
    public final Set<String> findPodcastIdsWithTag(GenreFilter selectedTag) {
        Set<String> podcastsWithTagIds = new HashSet<>();
        String tag = selectedTag.getLabel();

        for (Map.Entry<String, List<String>> entry : podcastTags.entrySet()) {
            List<String> currentTagList = entry.getValue();

            if (containsTag(currentTagList, tag)) {
                podcastsWithTagIds.add(entry.getKey());
            }
        }

        return podcastsWithTagIds;
    }

    /**
     * Edits the in-memory lists and issues one repository remove per affected podcast, with no
     * completion callback; the podcast list is not re-filtered here.
     */
    public final void removeTagFromAllPodcasts(GenreFilter selectedFilter) {
        String tag = selectedFilter.getLabel();

        for (Map.Entry<String, List<String>> entry : podcastTags.entrySet()) {
            List<String> currentTagList = entry.getValue();

            if (containsTag(currentTagList, tag)) {
                currentTagList.removeIf(t -> t.toLowerCase(Locale.ROOT).equals(tag));
                // remove the tag from this podcast
                getTagRepository().removeTag(selectedFilter.getTagName(), entry.getKey(), null);
            }
        }
    }

    /**
     * Returns until both subscriptions and the tag map have loaded. Otherwise it re-derives
     * selectedTag from the checked chip, replacing any value set elsewhere, then shows either the
     * select-a-tag prompt or the podcast list with tagged podcasts first.
     */
    public final void refreshTagFilter() {
        if (podcasts == null || podcastTags == null) {
            return;
        }

        int checkedId = tagFilterGroup.getCheckedChipId();

        // Cleared first so no checked chip, a chip not found, or the add chip all end with no
        // selection.
        selectedTag = null;

        if (checkedId != View.NO_ID) {

            Chip checkedChip = tagFilterGroup.findViewById(checkedId);
            if (checkedChip != null) {
                GenreFilter currentChipGenre = (GenreFilter) checkedChip.getTag();
                if (currentChipGenre.getKind() == FilterKind.tag) {
                    selectedTag = currentChipGenre;
                }
            }
        }

        if (selectedTag == null) {
            showError(getString(R.string.please_select_tag), null);
            selectPodcastsLabel.setVisibility(View.GONE);
        } else {
            selectPodcastsLabel.setVisibility(View.VISIBLE);
            selectPodcastsLabel.setText(String.format(getString(R.string.select_podcasts_marked_with_tag), selectedTag.getTagName()));

            Set<String> podcastIdsWithTag = findPodcastIdsWithTag(selectedTag);
            hideErrorContainer();

            // Tagged podcasts sort ahead of untagged ones, then by owner, with null owners first;
            // tagged owners B and A and untagged owner C come out A, B, C, while an untagged A
            // would follow a tagged B.
            List<Podcast> sortedPodcasts = podcasts.stream().sorted(new Comparator<Podcast>() {

                public int compareByTagThenOwner(Podcast p1, Podcast p2) {
                    boolean p1ContainsTag = podcastIdsWithTag.contains(p1.getKey());
                    boolean p2ContainsTag = podcastIdsWithTag.contains(p2.getKey());

                    if (p1ContainsTag != p2ContainsTag) {
                        return ObjectUtils.compare(p2ContainsTag, p1ContainsTag);
                    }
                    return ObjectUtils.compare(p1.getOwner(), p2.getOwner());
                }

                @Override
                public int compare(Podcast p1, Podcast p2) {
                    return compareByTagThenOwner(p1, p2);
                }

            }).collect(Collectors.toList());
            // The sorted copy replaces podcasts, so the next refresh starts from this order; the
            // stream sort is stable, so ties keep it.
            podcasts = sortedPodcasts;
            updatePodcasts(podcasts, podcastIdsWithTag);
            // Jump to the top so the tagged podcasts, sorted first, are in view.
            podcastList.scrollToPosition(0);
        }
    }

}
