/*
 * Counts and filters podcasts and episodes by a normalised language code. languageCode reduces a
 * raw value to that code. The two count methods tally codes into a map, buildLanguageOptions
 * orders the map for display, and the two filter methods keep items whose code is in the selected
 * set. Podcasts take their code from languageOf, episodes from getTranscriptType.
 */
package unnamed;

import android.text.TextUtils;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Podcast languages for the language filter. A language is the lower-case code before any region
 * part ("en-US" counts as "en").
 */
public final class LanguageFilters {

    /** The app keeps a podcast's language in its copyright field; getLanguage holds the iTunes country. */
    public static String languageOf(Podcast podcast) {
        return languageCode(podcast.getCopyright());
    }

    public static String languageCode(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        // Trimming and lower-casing with Locale.ROOT avoids locale-specific case rules, so " EN-us
        // " becomes "en-us" and then "en".
        language = language.trim().toLowerCase(Locale.ROOT);
        int dash = language.indexOf('-');
        // dash > 0 ignores a leading dash, so "-x" stays "-x" rather than becoming empty. A value
        // without a dash, such as "en", is returned whole.
        return dash > 0 ? language.substring(0, dash) : language;
    }

    public static Map<String, Integer> countLanguages(List<Podcast> podcasts) {
        Map<String, Integer> counts = new HashMap<>();
        if (podcasts != null) {
            for (Podcast podcast : podcasts) {
                String language = languageOf(podcast);
                // Empty codes are not counted, so a podcast with no language never appears as an
                // option.
                if (!language.isEmpty()) {
                    counts.merge(language, 1, Integer::sum);
                }
            }
        }
        return counts;
    }

    public static Map<String, Integer> countEpisodeLanguages(List<? extends FeedItem> episodes) {
        Map<String, Integer> counts = new HashMap<>();
        if (episodes != null) {
            for (FeedItem episode : episodes) {
                String language = languageCode(episode.getTranscriptType());
                if (!language.isEmpty()) {
                    counts.merge(language, 1, Integer::sum);
                }
            }
        }
        return counts;
    }

    /**
     * The dialog's options, most frequent language first.
     */
    public static LinkedHashMap<String, Integer> buildLanguageOptions(Map<String, Integer> counts) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts == null ? Collections.emptySet() : counts.entrySet());
        // Sorts by count descending and breaks ties by code ascending. For example, counts en=3,
        // de=3 and fr=5 give the order fr, de, en.
        entries.sort((a, b) -> b.getValue().equals(a.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        LinkedHashMap<String, Integer> options = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : entries) {
            options.put(entry.getKey(), entry.getValue());
        }
        return options;
    }

    /**
     * With no language selected every podcast passes.
     */
    public static List<Podcast> filterPodcasts(Set<String> selected, List<Podcast> podcasts) {
        if (podcasts == null) {
            return new ArrayList<>();
        }
        // A null or empty selection returns a new copy of the whole list, never the caller's own
        // list.
        if (selected == null || selected.isEmpty()) {
            return new ArrayList<>(podcasts);
        }
        List<Podcast> filtered = new ArrayList<>();
        for (Podcast podcast : podcasts) {
            // A podcast with no language maps to "" and passes only if the selection contains the
            // empty string.
            if (selected.contains(languageOf(podcast))) {
                filtered.add(podcast);
            }
        }
        return filtered;
    }

    public static <T extends FeedItem> List<T> filterEpisodes(Set<String> selected, List<T> episodes) {
        if (episodes == null) {
            return new ArrayList<>();
        }
        if (selected == null || selected.isEmpty()) {
            return new ArrayList<>(episodes);
        }
        List<T> filtered = new ArrayList<>();
        for (T episode : episodes) {
            // Same rule as filterPodcasts, with the code taken from getTranscriptType.
            if (selected.contains(languageCode(episode.getTranscriptType()))) {
                filtered.add(episode);
            }
        }
        return filtered;
    }
}
