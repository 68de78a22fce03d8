/*
 * Podchaser query task that builds a GraphQL request for one episode's transcripts. It turns the
 * response into PlaybackEvent objects holding each transcript's url and transcript type.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodchaserTranscriptsQuery extends PodchaserQueryTask {
    public final Episode episode;

    public PodchaserTranscriptsQuery(Context context, String token, Episode episode) {
        super("podchaser_get_episode_transcripts", context, token);
        this.episode = episode;
    }

    @Override
    public String buildQuery() {
        // The episode identifier lines come from PodcastJsonUtils and are placed inside the
        // identifier block; the query asks only for url, generatedDate and transcriptType.
        String[] queryLines = {
                "query {",
                "  episode(",
                "    identifier: {",
                PodcastJsonUtils.buildEpisodeIdentifier(context, 3, episode),
                "    }",
                "  ) {",
                "      transcripts {",
                "        url, generatedDate, transcriptType",
                "      }",
                "  }",
                "}"};
        return StringUtils.join(queryLines, '\n');
    }

    @Override
    public List<PlaybackEvent> parseData(JSONObject data) throws JSONException {
        // A missing episode or transcripts field yields an empty list rather than an error.
        JSONObject episode = data.optJSONObject("episode");
        if (episode == null) {
            return Collections.emptyList();
        }

        JSONArray transcriptArray = episode.optJSONArray("transcripts");
        if (transcriptArray == null) {
            return Collections.emptyList();
        }

        List<PlaybackEvent> transcriptList = new ArrayList<>(transcriptArray.length());

        for (int i = 0; i < transcriptArray.length(); i++) {
            // Throws JSONException if an element is not an object.
            JSONObject obj = transcriptArray.getJSONObject(i);

            // Entries without a url are skipped. The type may be null when transcriptType is
            // absent.
            String url = JsonStringReader.getStringOrNull(obj, "url");
            if (url != null) {

                String type = JsonStringReader.getStringOrNull(obj, "transcriptType");
                PlaybackEvent transcript = new PlaybackEvent(url, type);
                transcriptList.add(transcript);
            }
        }

        return transcriptList;
    }
}
