/*
 * An immutable titled section of podcasts with a description. The list is stored as given, so
 * changes the caller makes to it show through getPodcasts.
 */
package unnamed;

import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

/**
 * One titled section of the Featured screen.
 */
public class GenreSection {
    public final String title;
    public final String description;
    public final List<Podcast> podcasts;

    public GenreSection(String title, String description, List<Podcast> podcasts) {
        this.title = title;
        this.description = description;
        this.podcasts = podcasts;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<Podcast> getPodcasts() {
        return podcasts;
    }
}
