/*
 * Carries out a tag deletion once the user confirms: removes the chip from the owner's filter
 * group and the tag from every podcast list that holds it.
 */
package com.dranerex.podcastguru.fragment;

import unnamed.ConfirmationListener;

public class DeleteConfirmListener implements ConfirmationListener {
    private final TagChipClickListener listener;

    public DeleteConfirmListener(TagChipClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onConfirm() {
        listener.owner.tagFilterGroup.removeView(listener.chip);
        listener.owner.removeTagFromAllPodcasts(listener.tag);

        // Reset the selection and re-filter when the deleted tag was the one shown.
        if (listener.tag.equals(listener.owner.selectedTag)) {
            listener.owner.selectedTag = null;
            listener.owner.refreshTagFilter();
        }
    }

    @Override
    public void onCancel() {

    }
}
