/*
 * Measures how far text, read forward or backward from an offset, is made up of the code points of
 * a set together with a list of strings. CONTAINED accepts any overlapping string matches. The
 * other conditions take the longest string at each step without backtracking, and NOT_CONTAINED
 * skips text that is neither in the set nor a listed string. The constructor precomputes, for each
 * string, how much of its front and back the set alone spans, and builds pendingSet so that
 * NOT_CONTAINED scans pause wherever a string may begin or end. spanForward and spanBackward take
 * a plain set span first and fall into the string loops only when that span stops early. The
 * string loops record pending match positions in the shared OffsetList and are synchronized on the
 * instance because that list is reused across calls.
 */
package unnamed;

import unnamed.CodePointSet.SpanCondition;

import java.util.ArrayList;

public class StringSpanMatcher {
    /**
     * Longest string length in UTF-16 units; CONTAINED scans size the offset list with it.
     */
    public final int maxLength;
    public CodePointSet set;
    /**
     * Starts as the same object as set when flag bit 1 is given. addToOffsets swaps in a copy
     * extended with the first and last code points of strings not wholly in set, so NOT_CONTAINED
     * scans stop at them.
     */
    public CodePointSet pendingSet;
    public OffsetList offsets;
    public ArrayList strings;
    /**
     * True only when flags is exactly 127. Then lengths has two halves: forward values at [0, n)
     * and backward values at [n, 2n).
     */
    public boolean bothSides;
    /**
     * True when some string has a character outside set, so the set alone cannot span it.
     */
    public boolean containsStrings;
    /**
     * For each string, the number of leading (or, in the second half, trailing) units that set
     * spans, capped at 254, a value the loops recompute from the string. 255 marks a string set
     * spans entirely, and the value is 0 when flag bit 2 is clear.
     */
    public short[] lengths;

    /**
     * The flag bits as tested here: 1 extends pendingSet, 2 fills lengths with real spans, 32
     * handles string fronts, 16 handles string backs, and 0x40 forces the table to be built; 127
     * sets all of these.
     */
    public StringSpanMatcher(CodePointSet toMatch, ArrayList strings, int flags) {
        set = new CodePointSet(0, 0x10ffff);
        this.strings = strings;
        this.bothSides = (flags == 127);

        set.retainAll(toMatch);
        if ((flags & 1) != 0) {
            this.pendingSet = set;
        }

        offsets = new OffsetList();

        int stringsLength = this.strings.size();
        containsStrings = false;
        int maxLength = 0;
        for (int i = 0; i < stringsLength; ++i) {
            String string = (String)this.strings.get(i);
            int length = string.length();
            // A string counts when the set's span stops before its end; with set {a, b}, "abc"
            // spans 2 of its 3 units.
            if (set.spanLength(string, SpanCondition.CONTAINED) < length) {
                containsStrings = true;
            }
            if (length > maxLength) {
                maxLength = length;
            }
        }
        this.maxLength = maxLength;
        // The lengths table is built only when a string needs it or flag 0x40 asks for it;
        // otherwise lengths stays null.
        if (containsStrings || (flags & 0x40) != 0) {
            if (bothSides) {
                set.freeze();
            }
            lengths = new short[bothSides ? (stringsLength * 2) : stringsLength];
            int firstLengthsIndex = bothSides ? stringsLength : 0;
            for (int i = 0; i < stringsLength; ++i) {
                String string = (String) this.strings.get(i);
                int length = string.length();
                int spanLength = set.spanLength(string, SpanCondition.CONTAINED);
                // With set {a} and string "aba", the front value is 1, and the back value is 3
                // minus spanBack's 2, also 1.
                if (spanLength < length) {
                    if ((flags & 2) != 0) {
                        if ((flags & 32) != 0) {
                            lengths[i] = clampLength(spanLength);
                        }
                        if ((flags & 16) != 0) {
                            int bothSidesLength = length - set.spanBack(string, length, SpanCondition.CONTAINED);
                            lengths[firstLengthsIndex + i] = clampLength(bothSidesLength);
                        }
                    } else {
                        // When bothSides is false, firstLengthsIndex is 0 and both sides of the
                        // assignment name the same slot.
                        lengths[firstLengthsIndex + i] = lengths[i] = 0;
                    }
                    if ((flags & 1) != 0) {
                        if ((flags & 32) != 0) {
                            addToOffsets(string.codePointAt(0));
                        }
                        if ((flags & 16) != 0) {
                            int pt = string.codePointBefore(length);
                            addToOffsets(pt);
                        }
                    }
                } else {
                    if (bothSides) {
                        lengths[firstLengthsIndex + i] = lengths[i] = 255;
                    } else {
                        lengths[i] = 255;
                    }
                }
            }
            // pendingSet is frozen only after all addToOffsets calls, because those can replace it
            // with a new copy.
            if (bothSides) {
                pendingSet.freeze();
            }
        }
    }

    /**
     * Keeps lengths below the 255 marker: 10 stays 10 and 300 becomes 254, which the span loops
     * treat as a value to recompute.
     */
    public static short clampLength(int length) {
        return (short)((length < 254) ? length : 254);
    }

    /**
     * Compares the first length chars of string with s[offset, offset+length), walking from the
     * end; a length of 0 matches trivially.
     */
    public static boolean matchesBackward(CharSequence s, int offset, String string, int length) {
        int stringIdx = length - 1;
        for (int sIdx = offset + length; length > 0; --length) {
            --sIdx;
            if (s.charAt(sIdx) != string.charAt(stringIdx)) {
                return false;
            }
            --stringIdx;
        }
        return true;
    }

    /**
     * A match is refused if either end splits a surrogate pair, for example when a high surrogate
     * sits at offset-1 and a low one at offset; the check at the end is skipped when the match
     * reaches limit.
     */
    public static boolean matchesAtBoundary(CharSequence s, int offset, int limit, String string, int sLength) {
        if (!matchesBackward(s, offset, string, sLength)) {
            return false;
        }

        if (offset > 0 && Character.isHighSurrogate(s.charAt(offset - 1)) && Character.isLowSurrogate(s.charAt(offset))) {
            return false;
        }

        offset += sLength;
        if (offset < limit && Character.isHighSurrogate(s.charAt(offset - 1)) && Character.isLowSurrogate(s.charAt(offset))) {
            return false;
        }

        return true;
    }

    /**
     * Returns the UTF-16 length of the code point at idx, positive if set contains it and negative
     * otherwise: 2 or -2 for a full pair within length units, else 1 or -1, so an unpaired
     * surrogate is judged alone.
     */
    public static int getForwardCharLength(CodePointSet set, CharSequence s, int idx, int length) {
        char ch = s.charAt(idx);
        if (ch >= Character.MIN_HIGH_SURROGATE && ch <= Character.MAX_HIGH_SURROGATE) {
            if (length >= 2) {
                char trail = s.charAt(idx + 1);
                if (CodePointUtil.isLowSurrogate(trail)) {
                    return set.contains(Character.toCodePoint(ch, trail)) ? 2 : -2;
                }
            }
        }
        return set.contains(ch) ? 1 : -1;
    }

    /**
     * Mirror of getForwardCharLength for the code point ending just before offset; a pair is
     * formed only when offset is at least 2.
     */
    public static int getBackwardCharLength(CodePointSet set, CharSequence s, int offset) {
        char ch = s.charAt(offset - 1);
        if (ch >= Character.MIN_LOW_SURROGATE && ch <= Character.MAX_LOW_SURROGATE) {
            if (offset >= 2) {
                char lead = s.charAt(offset - 2);
                if (CodePointUtil.isHighSurrogate(lead)) {
                    return set.contains(Character.toCodePoint(lead, ch)) ? 2 : -2;
                }
            }
        }
        return set.contains(ch) ? 1 : -1;
    }

    /**
     * Adds cp to pendingSet while leaving set untouched: while pendingSet is missing or still is
     * set, a code point set already holds needs nothing, and any other code point forces a copy
     * first.
     */
    public final void addToOffsets(int cp) {
        if (IdentityUtil.isSame(pendingSet, null) || IdentityUtil.isSame(pendingSet, set)) {
            if (set.contains(cp)) {
                return;
            }
            pendingSet = set.copy();
        }
        pendingSet.add(cp);
    }

    public boolean containsChar(int cp) {
        return set.contains(cp);
    }

    public boolean hasContainedStrings() {
        return containsStrings;
    }

    /**
     * set.span returns an end index, not a count. Reaching s.length() leaves nothing for strings
     * to extend; otherwise spanWithStrings continues from that end.
     */
    public int spanForward(CharSequence s, int offset, SpanCondition spanCondition) {
        if (spanCondition == SpanCondition.NOT_CONTAINED) {
            return spanForwardNotContained(s, offset, null);
        }

        int length = s.length();
        int spanLength = set.span(s, offset, SpanCondition.CONTAINED);
        if (spanLength == length) {
            return spanLength;
        }
        return spanWithStrings(s, offset, spanLength, spanCondition);
    }

    public int spanBackward(CharSequence s, int offset, SpanCondition spanCondition) {
        synchronized (this) {
            if (spanCondition == SpanCondition.NOT_CONTAINED) {
                return spanBackwardNotContained(s, offset);
            }
            // pos is where the set-only run ending at offset begins; 0 means the whole prefix is
            // spanned.
            int pos = set.spanBack(s, offset, SpanCondition.CONTAINED);
            if (pos == 0) {
                return 0;
            }
            int spanLength = offset - pos;
            // Offsets are recorded only under CONTAINED, so under the other conditions the list
            // stays empty after this reset.
            int maxStringLength = (spanCondition == SpanCondition.CONTAINED) ? maxLength : 0;
            offsets.reset(maxStringLength);

            int numSubSpans = strings.size();
            // Backward scans read the trailing-span half when both halves exist.
            int stringIdx = bothSides ? numSubSpans : 0;
            while (true) {
                if (spanCondition == SpanCondition.CONTAINED) {
                    /* Attempt to match strings that end at the current position */
                    for (int numOverlappingStrings = 0; numOverlappingStrings < numSubSpans; ++numOverlappingStrings) {
                        int currStringSpanLength = lengths[stringIdx + numOverlappingStrings];
                        if (currStringSpanLength == 255) {
                            continue;
                        }
                        String string = (String) strings.get(numOverlappingStrings);
                        int stringLength = string.length();
                        if (currStringSpanLength >= 254) {
                            // For a capped value, all but the first code point is assumed
                            // spannable.
                            currStringSpanLength = stringLength - string.offsetByCodePoints(0, 1);
                        }
                        if (currStringSpanLength > spanLength) {
                            currStringSpanLength = spanLength;
                        }
                        // The string is placed so that its last currStringSpanLength units overlap
                        // the run after pos and its first currStringSpanOffset units lie before
                        // pos. A match records that distance back to the string's start, and a
                        // match reaching index 0 ends the scan.
                        int currStringSpanOffset = stringLength - currStringSpanLength;
                        while (currStringSpanOffset <= pos) {
                            if (!offsets.contains(currStringSpanOffset) && matchesAtBoundary(s, pos - currStringSpanOffset, offset, string, stringLength)) {
                                if (currStringSpanOffset == pos) {
                                    return 0;
                                } else {
                                    offsets.add(currStringSpanOffset);
                                }
                            }
                            if (currStringSpanLength == 0) {
                                break;
                            }
                            --currStringSpanLength;
                            ++currStringSpanOffset;
                        }
                    }
                } else {
                    /* Find the longest string match that ends at the current position */
                    int longestStringSpanLength = 0;
                    int longestStringSpanOffset = 0;
                    // Each string is tried from its largest overlap down to its first match; that
                    // match replaces the best so far only if it overlaps more or starts further
                    // back.
                    for (int numOverlappingStrings = 0; numOverlappingStrings < numSubSpans; ++numOverlappingStrings) {
                        int currStringSpanLength = lengths[stringIdx + numOverlappingStrings];
                        String string = (String)strings.get(numOverlappingStrings);
                        int stringLength = string.length();
                        // Unlike CONTAINED, values of 254 and 255 both let the whole string
                        // overlap the run.
                        if (currStringSpanLength >= 254) {
                            currStringSpanLength = stringLength;
                        }
                        if (currStringSpanLength > spanLength) {
                            currStringSpanLength = spanLength;
                        }
                        int currStringSpanOffset = stringLength - currStringSpanLength;
                        while (currStringSpanOffset <= pos && currStringSpanLength >= longestStringSpanLength) {
                            if ((currStringSpanLength > longestStringSpanLength || currStringSpanOffset > longestStringSpanOffset)
                                    && matchesAtBoundary(s, pos - currStringSpanOffset, offset, string, stringLength)) {
                                longestStringSpanOffset = currStringSpanOffset;
                                longestStringSpanLength = currStringSpanLength;
                                break;
                            }
                            --currStringSpanLength;
                            ++currStringSpanOffset;
                        }
                    }

                    // Zeroing spanLength makes the next round accept only strings that end exactly
                    // at the new pos.
                    if (longestStringSpanOffset != 0 || longestStringSpanLength != 0) {
                        if ((pos -= longestStringSpanOffset) == 0) {
                            return 0;
                        }
                        spanLength = 0;
                        continue;
                    }
                }
                // After a fresh set run, or before anything is consumed, jump back to the nearest
                // recorded string start, or stop at pos when none is pending.
                if (spanLength != 0 || pos == offset) {
                    if (offsets.isEmpty()) {
                        return pos;
                    }
                    pos -= offsets.removeFirst(null);
                } else {
                    // With nothing pending, take another set-only run backward; an empty run, or
                    // one reaching 0, ends the scan.
                    if (offsets.isEmpty()) {
                        int newSpanLength = set.spanBack(s, pos, SpanCondition.CONTAINED);
                        spanLength = pos - newSpanLength;
                        if (newSpanLength == 0 || spanLength == 0) {
                            return newSpanLength;
                        }
                        pos = newSpanLength;
                        continue;
                    }
                    // Step back one code point if set contains it, moving the list's origin along;
                    // otherwise jump to the nearest recorded start.
                    int partialCharLength = getBackwardCharLength(set, s, pos);
                    if (partialCharLength > 0) {
                        if (partialCharLength == pos) {
                            return 0;
                        }
                        pos -= partialCharLength;
                        offsets.removeAt(partialCharLength);
                    } else {
                        pos -= offsets.removeFirst(null);
                    }
                }
                spanLength = 0;
            }
        }
    }

    /**
     * pendingSet.span skips characters outside pendingSet; at each stop, a set character or a
     * string starting there ends the scan. Otherwise currOffsetEnd is negative, so the subtraction
     * advances past that code point.
     */
    public final int spanForwardNotContained(CharSequence s, int offset, OutputHolder output) {
        int currStringEnd, currOffsetEnd, currStringOffset, remainingLength;
        int sLength = s.length();

        currStringEnd = strings.size();
        while (true) {
            offset = pendingSet.span(s, offset, SpanCondition.NOT_CONTAINED);
            if (offset == sLength) {
                return sLength;
            }
            remainingLength = (sLength - offset);
            currOffsetEnd = getForwardCharLength(set, s, offset, remainingLength);
            if (currOffsetEnd > 0) {
                break;
            }
            for (currStringOffset = 0; currStringOffset < currStringEnd; ++currStringOffset) {
                // Strings wholly in set are skipped: their first character is in set, so the scan
                // would already have returned.
                if (lengths[currStringOffset] != (short)255) {
                    String string = (String)strings.get(currStringOffset);
                    int stringLength = string.length();
                    if (stringLength <= remainingLength && matchesAtBoundary(s, offset, sLength, string, stringLength)) {
                        return offset;
                    }
                }
            }
            offset -= currOffsetEnd;
            // Returns sLength when the skipped code point was the last one in s.
            if ((remainingLength + currOffsetEnd) == 0) {
                return sLength;
            }
        }
        return offset;
    }

    /**
     * offsetIndex keeps the original offset as the limit for boundary checks; a string must end
     * exactly at the current stop, so it is matched from offset - stringLength.
     */
    public final int spanBackwardNotContained(CharSequence s, int offset) {
        int stringIndex, offsetIndex, length, stringLength;

        stringIndex = strings.size();
        offsetIndex = offset;
        while (true) {
            offset = pendingSet.spanBack(s, offset, SpanCondition.NOT_CONTAINED);
            if (offset == 0) {
                return 0;
            }
            length = getBackwardCharLength(set, s, offset);
            if (length > 0) {
                return offset;
            }
            for (int i = 0; i < stringIndex; ++i) {
                if (lengths[i] != (short)255) {
                    String string = (String)strings.get(i);
                    stringLength = string.length();
                    if (stringLength <= offset && matchesAtBoundary(s, offset - stringLength, offsetIndex, string, stringLength)) {
                        return offset;
                    }
                }
            }
            // length is negative here, so this steps back over a code point that is neither in set
            // nor the end of a string.
            offset += length;
            if (offset == 0) {
                return 0;
            }
        }
    }

    /**
     * Continues a forward span past the set-only run offset..pos. With set {a}, strings ["ab"], s
     * "aab" and offset 0, pos is 2 and remainingSLength is 1. "ab" is tried from 1, matches, and
     * its 1-unit tail equals remainingSLength, so 3 is returned.
     */
    public final int spanWithStrings(CharSequence s, int offset, int pos, SpanCondition spanCondition) {
        synchronized (this) {
            int maxStringLength = (spanCondition == SpanCondition.CONTAINED) ? maxLength : 0;
            offsets.reset(maxStringLength);
            int sLength = s.length();
            int numStringSpans = strings.size();
            int spanLength = pos - offset;
            int remainingSLength = sLength - pos;
            while (true) {
                if (spanCondition == SpanCondition.CONTAINED) {
                    /* Attempt to match strings that overlap the end of the code point span */
                    for (int i = 0; i < numStringSpans; ++i) {
                        int maxStringSpanLength = lengths[i];
                        if (maxStringSpanLength == 255) {
                           continue;
                        }

                        /* Attempt to match the string for each possible length of its span */
                        String string = (String) strings.get(i);
                        int stringLength = string.length();
                        if (maxStringSpanLength >= 254) {
                            // For a capped value, all but the last code point is assumed
                            // spannable; offsetByCodePoints(stringLength, -1) is where that last
                            // code point starts.
                            maxStringSpanLength = string.offsetByCodePoints(stringLength, -1);
                        }
                        if (maxStringSpanLength > spanLength) {
                            maxStringSpanLength = spanLength;
                        }
                        // Each try starts the string maxStringSpanLength units before pos, leaving
                        // maxStringSpanOffset units past pos. That tail must fit in the rest of s
                        // and is at least 1, because every value below 255 is shorter than the
                        // string.
                        int maxStringSpanOffset = stringLength - maxStringSpanLength;
                        while (maxStringSpanOffset <= remainingSLength) {
                            /* For this offset, attempt a match and record it if successful */
                            if (!offsets.contains(maxStringSpanOffset) && matchesAtBoundary(s, pos - maxStringSpanLength, sLength, string, stringLength)) {
                                if (maxStringSpanOffset == remainingSLength) {
                                    /* Return a match at the end of the string */
                                    return sLength;
                                } else {
                                    /* Record the match */
                                    offsets.add(maxStringSpanOffset);
                                }
                            }
                            if (maxStringSpanLength == 0) {
                                break;
                            }
                            --maxStringSpanLength;
                            ++maxStringSpanOffset;
                        }
                    }
                } else {
                    /* Record the longest match of a string that overlaps the end of the span */
                    int longestStringSpanOffset = 0;
                    int longestStringSpanLength = 0;
                    for (int i = 0; i < numStringSpans; ++i) {
                        int currentStringSpanLength = lengths[i];
                        String string = (String)strings.get(i);
                        int stringLength = string.length();
                        if (currentStringSpanLength >= 254) {
                            currentStringSpanLength = stringLength;
                        }
                        if (currentStringSpanLength > spanLength) {
                            currentStringSpanLength = spanLength;
                        }
                        int currentStringSpanOffset = stringLength - currentStringSpanLength;
                        while (currentStringSpanOffset <= remainingSLength && currentStringSpanLength >= longestStringSpanLength) {
                            /* Attempt to match this string at this offset */
                            if ((currentStringSpanLength > longestStringSpanLength || currentStringSpanOffset > longestStringSpanOffset)
                                    && matchesAtBoundary(s, pos - currentStringSpanLength, sLength, string, stringLength)) {
                                longestStringSpanOffset = currentStringSpanOffset;
                                longestStringSpanLength = currentStringSpanLength;
                                break;
                            }
                            ++currentStringSpanOffset;
                            --currentStringSpanLength;
                        }
                    }

                    // Jumping to the end of the best string and zeroing spanLength means the next
                    // round accepts only strings starting exactly at pos.
                    if (longestStringSpanOffset != 0 || longestStringSpanLength != 0) {
                        pos += longestStringSpanOffset;
                        remainingSLength -= longestStringSpanOffset;
                        if (remainingSLength == 0) {
                            return sLength;
                        }
                        spanLength = 0;
                        continue;
                    }
                }
                // After a fresh set run, jump to the nearest recorded string end, or return pos
                // when none is pending.
                if (spanLength != 0 || pos == 0) {
                    if (offsets.isEmpty()) {
                        return pos;
                    }
                    int minOffset = offsets.removeFirst(null);
                    pos += minOffset;
                    remainingSLength -= minOffset;
                } else {
                    // With nothing pending, take another set-only run; reaching the end of s or an
                    // empty run returns.
                    if (offsets.isEmpty()) {
                        int spanLimit = set.span(s, pos, SpanCondition.CONTAINED);
                        spanLength = spanLimit - pos;
                        if (spanLength == remainingSLength || spanLength == 0) {
                            return spanLimit;
                        }
                        pos += spanLength;
                        remainingSLength -= spanLength;
                        continue;
                    }

                    // With matches pending, a set character advances pos by one code point and
                    // shifts the list's origin with removeAt; otherwise pos jumps to the nearest
                    // recorded string end.
                    int nextRemainingSpanLength = getForwardCharLength(set, s, pos, remainingSLength);
                    if (nextRemainingSpanLength <= 0) {
                        int minOffset = offsets.removeFirst(null);
                        pos += minOffset;
                        remainingSLength -= minOffset;
                    } else {
                        if (nextRemainingSpanLength == remainingSLength) {
                            return sLength;
                        }
                        pos += nextRemainingSpanLength;
                        remainingSLength -= nextRemainingSpanLength;
                        offsets.removeAt(nextRemainingSpanLength);
                    }
                }
                spanLength = 0;
            }
        }
    }


    /**
     * Ring of flags over distances from the current position: the slot at head plus d is nonzero
     * when a match is pending at distance d, and count holds the number of set slots. Indexes wrap
     * only once, so a distance must stay below buffer.length, which reset grows to at least
     * maxLength.
     */
    public static final class OffsetList {
        public int[] buffer = new int[16];

        public int head;
        public int count;

        public OffsetList() {
        }

        /**
         * Grows the buffer only when capacity exceeds it (16 slots at first) and clears it in
         * every case.
         */
        public void reset(int capacity) {
            if (capacity > buffer.length) {
                buffer = new int[capacity];
            }
            clear();
        }

        public void clear() {
            int i = buffer.length;
            while (i > 0) {
                buffer[--i] = 0;
            }
            head = count = 0;
        }

        public boolean isEmpty() {
            return count == 0;
        }

        public void add(int offset) {
            int i = head + offset;
            if (i >= buffer.length) {
                i -= buffer.length;
            }
            buffer[i] = 1;
            ++count;
        }

        /**
         * Moves the origin forward by offset, clearing and uncounting the flag there if it is set,
         * so later distances count from the new position.
         */
        public void removeAt(int offset) {
            int i = head + offset;
            if (i >= buffer.length) {
                i -= buffer.length;
            }
            if (buffer[i] != 0) {
                buffer[i] = 0;
                --count;
            }
            head = i;
        }

        /**
         * Clears the nearest set flag after head, moves head onto it and returns its distance.
         * With 16 slots, head 14 and only add(3) done (slot 1), slot 15 is empty, so i becomes 2
         * and 2 + 1 = 3 is returned. The wrap loop assumes a flag is set, so callers test isEmpty
         * first.
         */
        public int removeFirst(OutputHolder output) {
            int i = head;
            while (++i < buffer.length) {
                if (buffer[i] != 0) {
                    buffer[i] = 0;
                    --count;
                    int offset = i - head;
                    head = i;
                    return offset;
                }
            }
            i = buffer.length - head;
            int offset = 0;
            while (buffer[offset] == 0) {
                ++offset;
            }
            buffer[offset] = 0;
            --count;
            head = offset;
            return i + offset;
        }


        public boolean contains(int offset) {
            offset = head + offset;
            if (offset >= buffer.length) {
                offset -= buffer.length;
            }
            return buffer[offset] != 0;
        }
    }
}
