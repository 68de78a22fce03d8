/*
 * Handles the close icon on a tag chip in EditTagsFragment: a tag no podcast carries is removed
 * from the group at once, resetting the filter if it was selected, while a tag in use opens a
 * confirmation dialog whose confirm path is DeleteConfirmListener.
 */
package com.dranerex.podcastguru.fragment;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.GenreFilter;

import java.util.Set;

public class TagChipClickListener implements View.OnClickListener {
    /**
     * Exposed so DeleteConfirmListener can reach the fragment, tag and chip.
     */
    public final EditTagsFragment owner;
    public final GenreFilter tag;
    public final Chip chip;

    public TagChipClickListener(EditTagsFragment owner, GenreFilter tag, Chip chip) {
        this.owner = owner;
        this.tag = tag;
        this.chip = chip;
    }

    @Override
    public void onClick(View view) {
        Set<String> podcastsWithTagIds = owner.findPodcastIdsWithTag(tag);
        if (podcastsWithTagIds.isEmpty()) {
            owner.tagFilterGroup.removeView(chip);
            if (tag.equals(owner.selectedTag)) {
                owner.selectedTag = null;
                owner.refreshTagFilter();
            }
        } else {
            // ask for confirmation
            String msg = String.format(owner.getString(R.string.delete_tag_name), tag.getTagName());
            owner.showConfirmationDialog(msg, null, null, owner.getString(R.string.delete), owner.getString(R.string.cancel), new DeleteConfirmListener(this));
        }
    }
}
