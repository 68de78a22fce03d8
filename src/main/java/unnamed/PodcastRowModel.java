/*
 * Pairs a fixed podcast with a checked flag that setChecked toggles in place; nothing is derived
 * or validated here.
 */
package unnamed;

import com.dranerex.podcastguru.model.Podcast;

/**
 * A podcast row with its checked (followed) state.
 */
public class PodcastRowModel {
    private final Podcast podcast;
    private boolean checked;

    public PodcastRowModel(Podcast podcast, boolean checked) {
        this.podcast = podcast;
        this.checked = checked;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
