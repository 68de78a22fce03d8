/*
 * Loads transcripts through TranscriptRepository and publishes progress as TranscriptState values
 * on a LiveData that the fragment observes. Each load first posts Loading, and the repository
 * callbacks then post Loaded or Failed. Transcripts loaded by episode id are first merged from
 * word-level items into phrase lines on a background task. clearState resets the value to null
 * after the observer handles a result, and isLoading reports whether a load is pending.
 */
package com.dranerex.podcastguru.transcript;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import unnamed.AsyncLoader;
import unnamed.ApiError;
import unnamed.Callbacks;
import unnamed.DebugLogger;
import unnamed.LoadError;
import unnamed.ServiceViewModel;
import unnamed.Transcript;
import unnamed.TranscriptLine;
import unnamed.TranscriptRepository;

public class TranscriptViewModel extends ServiceViewModel {

    private final TranscriptRepository repository;

    private final androidx.lifecycle.MutableLiveData<TranscriptState> stateLiveData = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Lines of the last Loaded state, saved by clearState before the state is nulled.
     */
    private List<TranscriptLine> lastTranscript;

    public TranscriptViewModel(@NonNull Application application) {
        super(application);
        repository = TranscriptRepository.getInstance(application);
    }

    public void loadTranscript(String url, String mediaType) {
        stateLiveData.setValue(new TranscriptState.Loading());
        repository.loadTranscript(url, mediaType,
                (Consumer<Transcript>) transcript -> stateLiveData.setValue(new TranscriptState.Loaded(transcript)),
                (Consumer<LoadError>) error -> stateLiveData.setValue(new TranscriptState.Failed(error)));
    }

    /**
     * Unlike loadTranscript, a success goes through combineWordsIntoPhrases before Loaded is
     * posted; failures are posted directly.
     */
    public void loadPodchaserTranscript(String episodeId) {
        stateLiveData.setValue(new TranscriptState.Loading());
        repository.loadPodchaserTranscript(episodeId,
                new Consumer<Transcript>() {
                    @Override
                    public void accept(Transcript transcript) {
                        combineWordsIntoPhrases(transcript, new Consumer<Transcript>() {
                            @Override
                            public void accept(Transcript transcript) {
                                stateLiveData.setValue(new TranscriptState.Loaded(transcript));
                            }
                        });
                    }
                },
                (Consumer<LoadError>) error -> stateLiveData.setValue(new TranscriptState.Failed(error)));
    }

    /**
     * Merges consecutive items into phrase lines, each keeping its first item's start time and its
     * last item's end time. The length check runs before appending, so a 78-character phrase
     * followed by a 10-character item becomes an 89-character line. A null or empty input gives an
     * empty transcript.
     */
    private void combineWordsIntoPhrases(Transcript transcript, Consumer<Transcript> consumer) {
        AsyncLoader.execute("combine_transcript_items", getAppContext(), new Callable<Transcript>() {
                    @Override
                    public Transcript call() {
                        if (transcript.getLines() == null || transcript.getLines().isEmpty()) {
                            return new Transcript(Collections.emptyList(), false);
                        }

                        StringBuilder phrase = new StringBuilder();
                        // Null until the first item of a phrase sets it; endTime is updated for
                        // every item and carries over a flush so the next gap check can use it.
                        Long newLineTime = null;
                        Long endTime = null;
                        List<TranscriptLine> newTranscript = new ArrayList<>();
                        List<String> sentences;
                        for (TranscriptLine item : transcript.getLines()) {
                            // With the previous end at 5000 and this item's end at 6500 the gap is
                            // 1500 ms, so the phrase is closed first; a null end time on either
                            // side turns the gap test off.
                            if (phrase.length() >= 80 || (phrase.length() > 0 && endTime != null && item.getEndTime() != null && item.getEndTime() - endTime > 1000)) {
                                sentences = Collections.singletonList(phrase.toString().trim());
                                newTranscript.add(new TranscriptLine(newLineTime, endTime, sentences));
                                phrase = new StringBuilder();
                                newLineTime = null;
                            }
                            String text = String.join(" ", item.getWords());
                            // A space is added unless the new text is empty, starts with a comma
                            // or whitespace, or the phrase already ends in whitespace: "Hello"
                            // plus "world" gives "Hello world", and "Hello" plus ", right" gives
                            // "Hello, right".
                            if (phrase.length() != 0 && !text.isEmpty() && !text.startsWith(",")
                                    && !Character.isWhitespace(text.charAt(0))
                                    && !Character.isWhitespace(phrase.charAt(phrase.length() - 1))) {
                                phrase.append(" ");
                            }
                            phrase.append(text);
                            if (newLineTime == null) {
                                newLineTime = item.getStartTime();
                            }
                            endTime = item.getEndTime();
                        }
                        // Flushes the last open phrase, which the loop never closes on its own.
                        if (phrase.length() > 0) {
                            sentences = Collections.singletonList(phrase.toString().trim());
                            newTranscript.add(new TranscriptLine(newLineTime, endTime, sentences));
                        }
                        return new Transcript(newTranscript, false);
                    }
                })
                .then(new Callbacks.SuccessCallback<Transcript>() {
                                  @Override
                                  public void onSuccess(Transcript newTranscript) {
                                      consumer.accept(newTranscript);
                                  }
                              }
                        , new Callbacks.ErrorCallback<ApiError>() {
                            @Override
                            public void onError(ApiError error) {
                                // On failure the unmerged transcript is posted as Loaded, so the
                                // word-level lines are still shown.
                                DebugLogger.error("PodcastGuru", "combineWordsIntoPhrases failed", error);
                                consumer.accept(transcript);
                            }
                        });
    }

    public LiveData<TranscriptState> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * The fragment calls this after handling each result so that observers see null and the result
     * is not delivered again.
     */
    public void clearState() {
        TranscriptState transcriptState = stateLiveData.getValue();
        if (transcriptState instanceof TranscriptState.Loaded) {
            this.lastTranscript = ((TranscriptState.Loaded) transcriptState).transcript.getLines();
        }
        stateLiveData.setValue(null);
    }

    /**
     * A null, cleared state counts as not loading, so the fragment's next resume starts a new
     * load.
     */
    public boolean isLoading() {
        TranscriptState transcriptState = stateLiveData.getValue();
        return transcriptState instanceof TranscriptState.Loading;
    }
}
