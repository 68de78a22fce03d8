/*
 * Immutable holder for one list row, where the type decides which fields matter. A heading uses
 * only the title. A podcast row carries the podcast. An episode row carries both the podcast and
 * an EpisodeWithPodcast pair. The note may be null on any row. ListItemsRequest builds these rows,
 * using the episode's title or the podcast's owner as the title.
 */
package unnamed;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

/**
 * One row of a Podchaser list: a heading, a podcast or an episode with its podcast, each with an
 * optional curator note.
 */
public class ListItem {
    public static class Note {
        private final String text;

        public Note(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Pairs an episode with its parent podcast. ListItemsRequest fills both from the same JSON
     * item.
     */
    public static class EpisodeWithPodcast {
        private final Episode episode;
        private final Podcast podcast;

        public EpisodeWithPodcast(Episode episode, Podcast podcast) {
            this.episode = episode;
            this.podcast = podcast;
        }

        public Episode getEpisode() {
            return episode;
        }

        public Podcast getPodcast() {
            return podcast;
        }
    }

    private final ListItemType type;
    private final String title;
    private final Note note;
    private final Podcast podcast;
    private final EpisodeWithPodcast episodeWithPodcast;

    public ListItem(ListItemType type, String title, Note note, Podcast podcast, EpisodeWithPodcast episodeWithPodcast) {
        this.type = type;
        this.title = title;
        this.note = note;
        this.podcast = podcast;
        this.episodeWithPodcast = episodeWithPodcast;
    }

    public ListItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Note getNote() {
        return note;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public EpisodeWithPodcast getEpisodeWithPodcast() {
        return episodeWithPodcast;
    }
}
