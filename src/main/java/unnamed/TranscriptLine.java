package unnamed;

import java.util.List;

/**
 * One line of a transcript: start and end in milliseconds (null when unknown) and its texts.
 */
public class TranscriptLine {
    private final Long startTime;
    private final Long endTime;
    private final List<String> words;

    public TranscriptLine(Long startTime, Long endTime, List<String> words) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.words = words;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public List<String> getWords() {
        return words;
    }
}
