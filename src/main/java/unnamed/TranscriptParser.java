/*
 * Turns WebVTT or SubRip subtitle text into a Transcript using media3's subtitle parsers, keeping
 * each cue's text and its timing in milliseconds.
 */
package unnamed;

import android.text.TextUtils;

import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Consumer;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.subrip.SubripParser;
import androidx.media3.extractor.text.webvtt.WebvttParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TranscriptParser {
    /**
     * Each cue with non-empty text becomes one line, and every line from a group shares the group's
     * start and end.
     */
    public Transcript parse(final String content) {
        final List lines = new ArrayList();
        // Content whose trimmed text starts with WEBVTT goes to the WebVTT parser; anything else,
        // including empty text, is parsed as SubRip.
        final SubtitleParser converter = content.trim().startsWith("WEBVTT") ? new WebvttParser() : new SubripParser();
        // The parser delivers each timed cue group to this consumer before returning, so lines is
        // complete when the Transcript is built.
        converter.parse(content.getBytes(), SubtitleParser.OutputOptions.allCues(), new Consumer<CuesWithTiming>() {
            public void handle(CuesWithTiming transcription) {
                Iterator iterator = transcription.cues.iterator();
                while (iterator.hasNext()) {
                    Cue cue = (Cue) iterator.next();
                    if (TextUtils.isEmpty(cue.text)) {
                        continue;
                    }

                    // Microseconds are divided by 1000 with truncation, so 1,234,567 µs becomes
                    // 1234 ms.
                    TranscriptLine line = new TranscriptLine(
                            Long.valueOf(transcription.startTimeUs / 1000),
                            Long.valueOf(transcription.endTimeUs / 1000),
                            Collections.singletonList(cue.text.toString())
                    );

                    lines.add(line);
                }
            }

            @Override
            public void accept(CuesWithTiming o) {
                handle(o);
            }
        });
        return new Transcript(lines, false);
    }
}
