package unnamed;

import com.dranerex.podcastguru.model.Podcast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the featured response: a "results" list of iTunes-style podcast entries, each with a
 * "media" list of playable URLs and the feed's "language". Malformed JSON fails like a network error.
 */
public final class FeaturedParser {
    public static List<Podcast> parse(String json) throws IOException {
        try {
            JSONArray results = new JSONObject(json).getJSONArray("results");
            List<Podcast> podcasts = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject entry = results.getJSONObject(i);
                Podcast podcast = ITunesClient.toPodcast(entry);
                podcast.setCopyright(JsonStringReader.getStringOrNull(entry, "language"));
                JSONArray media = entry.optJSONArray("media");
                for (int j = 0; media != null && j < media.length(); j++) {
                    podcast.getMedia().add(media.getString(j));
                }
                podcasts.add(podcast);
            }
            return podcasts;
        } catch (JSONException e) {
            throw new IOException("Malformed featured response", e);
        }
    }
}
