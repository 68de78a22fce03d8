/*
 * Reads a JSON object whose segments list holds start and end times in seconds plus a text body,
 * and turns it into a Transcript of lines with millisecond times. Any exception from Gson or from
 * the conversion is logged and gives null, and so does input that Gson maps to null.
 */
package com.dranerex.kitchensink.transcripts.parser.parse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.Transcript;
import unnamed.TranscriptLine;

public class ParseJsonTranscript {

    public final ErrorLogger logger;

    public ParseJsonTranscript(ErrorLogger logger) {
        this.logger = logger;
    }

    public Transcript parse(String raw) {
        Gson gson = new GsonBuilder().create();
        try {
            TranscriptFromJson transcript = gson.fromJson(raw, TranscriptFromJson.class);
            if (transcript != null) {
                List<TranscriptLine> transcriptLines = convertSegments(transcript);
                // The second argument is false here, while the array-based parser in this document
                // passes true.
                return new Transcript(transcriptLines, false);
            }
        } catch (Exception e) {
            logger.logError("Error when parsing transcript from json", e);
            return null;
        }
        return null;
    }

    public static List<TranscriptLine> convertSegments(TranscriptFromJson transcript) {
        List<TranscriptLine> segments = new ArrayList<>();
        // If the segments field is absent, the list is null and this loop throws; parse catches
        // that, logs it and returns null.
        for (Segment s : transcript.segments) {
            // Seconds become milliseconds rounded to the nearest: 12.3456 s gives
            // Math.round(12345.6), which is 12346 ms.
            long start = Math.round(s.startTime * 1000);
            long end = Math.round(s.endTime * 1000);
            segments.add(new TranscriptLine(start, end, Collections.singletonList(s.body)));
        }
        return segments;
    }

    public static class TranscriptFromJson {
        List<Segment> segments;
    }

    public static class Segment {
        double startTime;
        double endTime;
        String body;
    }
}
