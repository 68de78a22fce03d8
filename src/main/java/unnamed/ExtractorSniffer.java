/*
 * Wraps a set of candidate extractors so callers can read media from a data source without knowing
 * its format up front. `initialize` builds a fresh input over the data source on every call. On
 * the first call it picks the extractor: a lone candidate is taken as is. Otherwise candidates are
 * tried in order until one sniffs the stream, and a `ParserException` lists them all if none does.
 * `read` and `seek` then delegate to the chosen extractor, so `initialize` must run first.
 * `release` drops both the extractor and the input.
 */
package unnamed;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.net.Uri;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.EOFException;
import java.io.IOException;
import java.util.Map;

/**
 * {@link SeekableExtractor} that sniffs an input stream to pick a matching {@link Extractor}
 * and then delegates to it.
 */
public final class ExtractorSniffer implements SeekableExtractor {

	/**
	 * Stays null until `initialize` chooses a candidate, and becomes null again after `release`;
	 * while set, later `initialize` calls keep it and skip sniffing.
	 */
	public Extractor extractor;
	public ExtractorInput input;
	public final ExtractorsFactory extractorsFactory;

	public ExtractorSniffer(ExtractorsFactory extractorsFactory) {
		this.extractorsFactory = extractorsFactory;
	}

	@Override
	public void seek(long position, long timeUs) {
		checkNotNull(extractor).seek(position, timeUs);
	}

	@Override
	public void reset() {
		if (extractor != null) {
			Extractor underlying = extractor.getUnderlying();
			if (underlying instanceof ResettableExtractor) {
				((ResettableExtractor) underlying).resetState();
			}
		}
	}

	@Override
	public void initialize(
			DataSource dataSource, Uri uri, Map responseHeaders, long position, long length, TrackingListener listener)
			throws IOException {
		// Replaced on every call, even when the extractor is reused, so reads continue from the
		// new `position` and `length`.
		input = new DefaultExtractorInput(dataSource, position, length);

		if (extractor != null) {
			return;
		}

		Extractor[] extractors = extractorsFactory.createExtractors(uri, responseHeaders);
		// With exactly one candidate, no sniffing is done and the stream is handed straight to it.
		if (extractors.length == 1) {
			extractor = extractors[0];
			extractor.init(listener);
		} else {
			ImmutableList.Builder sniffFailures = ImmutableList.builderWithExpectedSize(extractors.length);
			for (Extractor candidateExtractor : extractors) {
				try {
					if (candidateExtractor.sniff(input)) {
						extractor = candidateExtractor;
						break;
					}
					// Failures are gathered only from candidates that returned false; a candidate
					// that hit EOF while peeking adds nothing.
					sniffFailures.addAll(candidateExtractor.getSniffFailures());
				} catch (EOFException ignored) {
					// Do nothing.
				} finally {
					// Sniffing may only peek: unless a candidate was just chosen, the read
					// position must still equal the start position. Resetting the peek position
					// gives the next candidate the same starting bytes.
					checkState(extractor != null || input.getPosition() == position);
					input.resetPeekPosition();
				}
			}

			if (extractor == null) {
				// We've tried all extractors, none could sniff the stream successfully.
				throw new ParserException(
						"None of the available extractors ("
								+ Joiner.on(", ")
								.join(
										Lists.transform(
												ImmutableList.copyOf(extractors),
												extractor -> extractor.getUnderlying().getClass().getSimpleName()))
								+ ") could read the stream.",
						checkNotNull(uri),
						sniffFailures.build());
			}
			extractor.init(listener);
		}
	}

	@Override
	public long getPosition() {
		// Returns -1 before `initialize` and after `release`, when there is no input.
		return input != null ? input.getPosition() : -1L;
	}

	@Override
	public int read(PositionHolder positionHolder) throws IOException {
		return checkNotNull(extractor).read(checkNotNull(input), positionHolder);
	}

	@Override
	public void release() {
		// Sets the extractor back to null, so a later `initialize` sniffs the stream again.
		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
		input = null;
	}

}
