/*
 * Splits a CharSequence into the index ranges that lie between successive matches found by a
 * supplied function, and yields them lazily through an iterator. The function receives the text
 * and a search position, and returns a (start, length) pair for the next match or null if there is
 * none. The iterator computes at most one range ahead and tracks this with a three-valued state.
 */
package unnamed;

import kotlin.Pair;
import java.util.Iterator;
import kotlin.jvm.functions.Function2;

public final class RegexMatchSequence implements CharSequenceSequence {
    /**
     * When positive, this caps the number of ranges produced; zero or less means there is no cap.
     */
    public final int limit;
    public final Function2 nextMatch;
    public final CharSequence input;
    public final int startIndex;

    public RegexMatchSequence(CharSequence charSequence, int startIndex, int limit, Function2 matcher) {
        charSequence.getClass();
        matcher.getClass();
        this.input = charSequence;
        this.startIndex = startIndex;
        this.limit = limit;
        this.nextMatch = matcher;
    }

    public static final Function2 access$getNextMatch$p(RegexMatchSequence regexMatchSequence) {
        return regexMatchSequence.nextMatch;
    }

    public static final CharSequence access$getInput$p(RegexMatchSequence regexMatchSequence) {
        return regexMatchSequence.input;
    }

    public static final int access$getLimit$p(RegexMatchSequence regexMatchSequence) {
        return regexMatchSequence.limit;
    }

    public static final int access$getStartIndex$p(RegexMatchSequence regexMatchSequence) {
        return regexMatchSequence.startIndex;
    }

    @Override
    public Iterator iterator() {
        final class MatchIterator implements Iterator, ListIteratorMarker {
            public IndexRange nextRange;
            public int nextStart;
            public int matchCount;
            /**
             * -1 means the next range is not yet computed, 1 means nextRange holds it, and 0 means
             * the sequence is exhausted.
             */
            public int state = -1;
            /**
             * Both positions start at startIndex clamped by MathUtil.clamp into 0..length, so a
             * start outside the text still begins inside it.
             */
            public int searchPosition = nextStart = MathUtil.clamp(RegexMatchSequence.access$getStartIndex$p(RegexMatchSequence.this), 0, RegexMatchSequence.access$getInput$p(RegexMatchSequence.this).length());

            private final void computeNext() {
                if (this.searchPosition < 0) {
                    this.state = 0;
                    this.nextRange = null;
                    return;
                }
                // With limit 2, the first call raises matchCount to 1 and searches; the second
                // call raises it to 2 and returns the rest of the text as the last range. A search
                // position past the end, left by an empty match at the very end, also ends the
                // sequence here.
                if ((RegexMatchSequence.access$getLimit$p(RegexMatchSequence.this) > 0 && ++this.matchCount >= RegexMatchSequence.access$getLimit$p(RegexMatchSequence.this)) || this.searchPosition > RegexMatchSequence.access$getInput$p(RegexMatchSequence.this).length()) {
                    this.nextRange = new IndexRange(this.nextStart, TextIndices.lastIndex(RegexMatchSequence.access$getInput$p(RegexMatchSequence.this)));
                    this.searchPosition = -1;
                } else {
                    Pair fileJsonPair = (Pair) RegexMatchSequence.access$getNextMatch$p(RegexMatchSequence.this).invoke(RegexMatchSequence.access$getInput$p(RegexMatchSequence.this), Integer.valueOf(this.searchPosition));
                    // With no further match, the tail from nextStart to the last index becomes the
                    // final range, and searchPosition -1 makes the next call report the end.
                    if (fileJsonPair == null) {
                        this.nextRange = new IndexRange(this.nextStart, TextIndices.lastIndex(RegexMatchSequence.access$getInput$p(RegexMatchSequence.this)));
                        this.searchPosition = -1;
                    } else {
                        int matchStart = ((Number) fileJsonPair.getFirst()).intValue();
                        int matchLength = ((Number) fileJsonPair.getSecond()).intValue();
                        // Example: for "a,b" with a match at start 1 and length 1, the range runs
                        // from 0 up to 1 and nextStart becomes 2. The next search from 2 finds
                        // nothing, so the tail range covers index 2.
                        this.nextRange = MathUtil.until(this.nextStart, matchStart);
                        int i = matchStart + matchLength;
                        this.nextStart = i;
                        // an empty match advances by one so the search cannot stall
                        this.searchPosition = i + (matchLength == 0 ? 1 : 0);
                    }
                }
                this.state = 1;
            }

            @Override
            public IndexRange next() {
                if (this.state == -1) {
                    computeNext();
                }
                // Once the sequence is exhausted, next hands off to IterationErrors.noSuchElement
                // instead of returning a range.
                if (this.state != 0) {
                    IndexRange range = this.nextRange;
                    this.nextRange = null;
                    this.state = -1;
                    return range;
                }
                IterationErrors.noSuchElement();
                return null;
            }

            @Override
            public boolean hasNext() {
                if (this.state == -1) {
                    computeNext();
                }
                return this.state == 1;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }

        return new MatchIterator();
    }
}
