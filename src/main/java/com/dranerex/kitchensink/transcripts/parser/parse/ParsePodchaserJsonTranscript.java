/*
 * Reads a JSON array of segments, each with an optional timestamp array and an utterance, and
 * turns it into a Transcript. The first timestamp string becomes the start and the second becomes
 * the end, both through TimestampParser, and any that are absent stay null. Any exception from
 * Gson or the conversion is logged and gives null, as does input that Gson maps to null.
 */
package com.dranerex.kitchensink.transcripts.parser.parse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.TimestampParser;
import unnamed.Transcript;
import unnamed.TranscriptLine;

public class ParsePodchaserJsonTranscript {

    public final ErrorLogger logger;

    public ParsePodchaserJsonTranscript(ErrorLogger logger) {
        this.logger = logger;
    }

    public Transcript parse(String raw) {
        Gson gson = new GsonBuilder().create();
        try {
            Segment[] segments = gson.fromJson(raw, Segment[].class);
            if (segments != null) {
                List<TranscriptLine> transcriptLines = convertSegments(segments);
                // The second argument is true here, while the object-based parser in this document
                // passes false.
                return new Transcript(transcriptLines, true);
            }
        } catch (Exception e) {
            logger.logError("Error when parsing transcript from json", e);
            return null;
        }

        return null;
    }

    public static List<TranscriptLine> convertSegments(Segment[] transcript) {
        List<TranscriptLine> lines = new ArrayList<>();
        for (Segment segment : transcript) {
            // A segment without text is dropped entirely, even if it carries timestamps.
            if (segment.utterance == null) {
                continue;
            }
            Long start = null;
            Long end = null;
            // A one-element timestamp array gives a start with a null end, and entries past the
            // second are ignored.
            if (segment.timestamp != null && segment.timestamp.length > 0) {
                start = TimestampParser.parseTimestamp(segment.timestamp[0]);
                if (segment.timestamp.length > 1) {
                    end = TimestampParser.parseTimestamp(segment.timestamp[1]);
                }
            }
            lines.add(new TranscriptLine(start, end, Collections.singletonList(segment.utterance)));
        }
        return lines;
    }

    public static class Segment {
        String[] timestamp;
        String utterance;
    }
}
