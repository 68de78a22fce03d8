/*
 * Wraps a PlaylistModel together with a list of entries and exposes the model's fields under
 * generic item names. Both setEntries and applySelection keep the model's episode IDs in step with
 * the entries by rewriting them from the current list.
 */
package unnamed;

import java.util.List;

public class ItemWrapper {

    public final PlaylistModel node;
    public List entries;

    public ItemWrapper(PlaylistModel model, List entries) {
        this.node = model;
        this.entries = entries;
    }

    public List getItems() {
        return node.getEpisodeIds();
    }

    public List getEntries() {
        return entries;
    }

    public String getTitle() {
        return node.getPlaylistId();
    }

    public String getSubtitle() {
        return node.getPlaylistName();
    }

    public PlaylistModel getSource() {
        return node;
    }

    public boolean isLocked() {
        return node.isPinned();
    }

    public void setEntries(List entries) {
        this.entries = entries;
        node.setEpisodeIds(
                PodcastHelper.episodeIds(entries));
    }

    public void setTitle(String val) {
        node.getInfo().setType(val);
    }

    public void applySelection(boolean state) {
        // Sorts the entries by publication date, passing state as the sort flag, then rewrites the
        // model's IDs from the entries.
        PodcastSorter.sortEpisodesByPubDate(entries, state);
        node.setEpisodeIds(
                PodcastHelper.episodeIds(entries));
    }
}
