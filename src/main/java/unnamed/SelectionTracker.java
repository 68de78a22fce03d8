/*
 * Tracks a selection of list positions through an ItemListener and routes playback notices to
 * registered callbacks. Position calls pass 0L as the id, so the position alone identifies a row,
 * and removeAndShift and swapSelection keep the selection in step when rows move.
 * PlaybackListeners and LiveEpisodeViewHolders are stored with a string key; notifyProgress and
 * notifyEpisodeUpdated call listeners keyed by an episode id, while dispatchUpdate calls those
 * keyed by the name set in setIdentity. With no name set, dispatchUpdate matches no stored key.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.model.Episode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SelectionTracker {
    /**
     * Tags set or added by callers; dispatchUpdate reports whether the current name is one of
     * them.
     */
    public final Set tags = new HashSet();
    public final ItemListener selection;
    public String name;
    public int version;
    public long timestamp;
    /**
     * Each PlaybackListener maps to one key, an episode id or a player name; registering the same
     * listener again replaces its key.
     */
    public HashMap itemCallbacks;
    /**
     * Each LiveEpisodeViewHolder maps to a key compared only with the current name in
     * dispatchUpdate.
     */
    public HashMap pageCallbacks;

    public SelectionTracker() {
        itemCallbacks = new HashMap();
        pageCallbacks = new HashMap();

        this.selection = new ItemListener();
    }

    public void clearSelection() {
        this.selection.clear();

    }

    /**
     * Unlike clearSelection, also turns selection mode off and refreshes the listener.
     */
    public void resetSelection() {

        this.selection.clear();
        this.selection.setActive(false);
        this.selection.refresh();
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public ItemListener getSelection() {
        return this.selection;
    }

    /**
     * Counts the positions the listener reports as selected.
     */
    public int getSelectedCount() {
        return this.getSelectedItems().size();
    }

    public List getSelectedItems() {
        return this.selection.getSelectedPositions();
    }

    public boolean isName(String it) {
        return it != null && it.equals(this.name);
    }

    public boolean containsTag(String tag) {
        return this.tags.contains(tag);
    }



    public boolean hasSelection() {
            return this.selection.isActive();

    }

    // Deselects the position and moves every later selection one position up.
    public void removeAndShift(int position) {
        // Does nothing unless selection mode is on and the removed position itself was selected.
        if(this.hasSelection() && this.selection.isSelected(position, 0L)) {
            this.selection.setSelected(position, 0L, false);
            // Later positions are gathered and sorted ascending before any are moved; e.g. {3,4,5}
            // with 3 removed moves 4 to 3, then 5 to 4, leaving {3,4}, each move landing on the
            // slot freed just before.
            List selectedPositions = ((List)this.selection.getSelectedPositions().stream().filter((ix) -> {
                return (Integer) ix > position;
            }).sorted().collect(Collectors.toList()));
            Iterator iterator = selectedPositions.iterator();

            while(iterator.hasNext()) {
                int selected = ((Number)iterator.next()).intValue();
                this.selection.setSelected(selected, 0L, false);
                this.selection.setSelected(selected - 1, 0L, true);
            }
        }

    }

    /**
     * Binding any holder turns selection mode on; a holder that is an EpisodeKey is also marked
     * selected by key.
     */
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            this.selection.setActive(true);
            if(viewHolder instanceof EpisodeKey) {
                this.selection.setKeySelected((EpisodeKey)viewHolder, true);
            }

    }

    public void addItemCallback(PlaybackListener playbackListener, String name) {

        this.itemCallbacks.put(playbackListener, name);
    }

    public void addPageCallback(LiveEpisodeViewHolder holder, String tag) {

        this.pageCallbacks.put(holder, tag);
    }

    public void setTags(String[] tags) {
        this.tags.clear();
        Collections.addAll(this.tags, tags);
    }

    public void setIdentity(String name, int i, long timestamp) {
        this.name = name;
        this.version = i;
        this.timestamp = timestamp;
    }

    public void addTag(String tag) {
        this.tags.add(tag);
    }

    public void removeTag(String tag) {
        this.tags.remove(tag);
    }

    public void setSelected(int position, boolean v) {
        this.selection.setSelected(position, 0L, v);
    }

    public void swapSelection(int position, int otherPosition) {

        // Both states are read before either is written, so a selected and an unselected position
        // trade states instead of one copying the other.
        boolean oldSelection = this.selection.isSelected(position, 0L);
        boolean newSelection = this.selection.isSelected(otherPosition, 0L);
        this.selection.setSelected(otherPosition, 0L, oldSelection);
        this.selection.setSelected(position, 0L, newSelection);
    }


    public boolean isSelected(EpisodeKey key) {
        return this.getSelection().isKeySelected(key);
    }

    /**
     * Only listeners registered under this episode id receive the speed.
     */
    public void notifyProgress(String episodeId, float speed) {
        Iterator iterator = this.itemCallbacks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getValue()).equals(episodeId)) {
                PlaybackListener cb = (PlaybackListener)entry.getKey();
                cb.onSpeedChanged(speed);
            }
        }

    }

    /**
     * Listeners keyed by the current name hear that playback started, with the name, whether it is
     * also a tag, and the version; holders keyed by that name then have their play button updated
     * with the same version.
     */
    public void dispatchUpdate() {

        Iterator iterator = this.itemCallbacks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry cb = (Map.Entry) iterator.next();
            if (((String) cb.getValue()).equals(this.name)) {
                PlaybackListener cb2 = (PlaybackListener)cb.getKey();
                String playerName = this.name;
                cb2.onPlaybackStarted(playerName, this.containsTag(playerName), true, this.version);
            }
        }

        iterator = this.pageCallbacks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getValue()).equals(this.name)) {
                ((LiveEpisodeViewHolder) entry.getKey()).updatePlayButton(true, this.version);
            }
        }

    }

    /**
     * Only listeners registered under the episode's id receive the changed episode.
     */
    public void notifyEpisodeUpdated(Episode episode) {
        Iterator iterator = this.itemCallbacks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getValue()).equals(episode.getEpisodeId())) {
                PlaybackListener cb = (PlaybackListener)entry.getKey();
                cb.onEpisodeChanged(episode);
            }
        }

    }


}
