package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TranscriptParser {
    /**
     * Each cue with a non-empty a becomes one line, and every line from a group shares the group's
     * start and end.
     */
    public Transcript parse(final String content) {
        final List lines = new ArrayList();
        final CaptionParser converter = new CaptionParser();
        converter.parse(content.getBytes(), ParseOptions.Defaults.create(), new ListenerAction() {
            public void handle(CueGroup transcription) {
                Iterator iterator = transcription.cues.iterator();
                while (iterator.hasNext()) {
                    m11 cue = (m11) iterator.next();
                    if (TextUtils.isEmpty(cue.a)) {
                        continue;
                    }

                    // Times are divided by 1000 with truncation, so 2999 becomes 2.
                    TranscriptLine line = new TranscriptLine(
                            Long.valueOf(transcription.startTime / 1000),
                            Long.valueOf(transcription.endTime / 1000),
                            Collections.singletonList(cue.a.toString())
                    );

                    lines.add(line);
                }
            }

            @Override
            public void accept(Object o) {
                handle((CueGroup) o);
            }
        });
        return new Transcript(lines, false);
    }
}
