package unnamed;

import com.dranerex.podcastguru.model.Episode;

/** Fills an episode's values into a text template. */
public final class EpisodeTemplateExpander {

    /** Replaces {title}, {podcast} and {id} with the episode's title, podcast name and id. */
    public static String expand(String template, Episode episode) {
        return template.replace("{title}", String.valueOf(episode.getTitle()))
                .replace("{podcast}", String.valueOf(episode.getCollectionName()))
                .replace("{id}", episode.getEpisodeId());
    }
}
