package unnamed;

import java.util.List;

/**
 * A parsed transcript: its lines in order. fromPodchaser marks transcripts read from Podchaser's
 * JSON format.
 */
public class Transcript {
    private final List<TranscriptLine> lines;
    private final boolean fromPodchaser;

    public Transcript(List<TranscriptLine> lines, boolean fromPodchaser) {
        this.lines = lines;
        this.fromPodchaser = fromPodchaser;
    }

    public List<TranscriptLine> getLines() {
        return lines;
    }
}
