/*
 * Represents the states the transcript view model publishes: Loading, Loaded with the parsed
 * Transcript, and Failed with a LoadError. The fragment picks its display with instanceof checks,
 * and a null value means already handled.
 */
package com.dranerex.podcastguru.transcript;

import unnamed.LoadError;
import unnamed.Transcript;

public abstract class TranscriptState {

    public static class Loading extends TranscriptState {
    }

    public static class Loaded extends TranscriptState {
        public final Transcript transcript;

        public Loaded(Transcript transcript) {
            this.transcript = transcript;
        }
    }

    public static class Failed extends TranscriptState {
        public final LoadError error;

        public Failed(LoadError error) {
            this.error = error;
        }
    }
}
