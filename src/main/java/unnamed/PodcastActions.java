/*
 * Tag operations keyed by podcast key that report results through Consumer and Runnable callbacks
 * instead of return values, except addGenreTag, which returns a String.
 */
package unnamed;

import com.dranerex.podcastguru.model.Podcast;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The podcast tag store: tags are plain names attached to podcast keys.
 */
public interface PodcastActions {

    /**
     * Applies one tag to several podcast keys at once.
     */
    void addTag(String tagName, List<String> podcastKeys, final Runnable callback);

    void removeTag(String tagName, String podcastKey, final Runnable callback);

    void getAllTags(final Consumer<Map<String, List<String>>> tagsConsumer);

    void deleteTagsForPodcast(final String podcastKey);

    String addGenreTag(final Podcast podcast);

    void getTagsForPodcast(final String podcastKey, final Consumer<List<String>> tagsConsumer);
}
