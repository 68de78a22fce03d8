/*
 * Walks the range entries of a TrieData, then those of its base when it has one, resolving each
 * entry's value into the sink and into strings or code points added to startSet and fallbackSet.
 * With a base, build runs its own entries with state -1, recording handled ranges in prefixSet,
 * then switches to state 1 and skips recorded code points while walking the base, so the data's
 * own entries win. addCE32 follows values through table lookups and recurses through addPrefixes
 * and addSuffixes, which set prefix or reversedBuffer so addRange and addRangeToSet build strings
 * around each code point.
 */
package unnamed;

/**
 * Walks the ranges of a data table and collects the code points and strings
 * they reach into sets, passing the values found to a sink.
 */
public final class PrefixTrieBuilder {
    // 0: no check, -1: record ranges in prefixSet, 1: skip ranges already in prefixSet
    public int state = 0;
    /**
     * Filled during the first pass of build and consulted during the base pass; cleared at the
     * start of each build that has a base.
     */
    public CodePointSet prefixSet = new CodePointSet();
    /**
     * Created on first need and reused to hold the part of a range that is not in prefixSet.
     */
    public CodePointSet extraSet;
    /**
     * The data being walked; build points it at the base for the second pass, so the table lookups
     * in addCE32 read whichever data is current.
     */
    public TrieData trie;
    /**
     * Reversed suffix text placed before each code point in addRangeToSet; empty except inside the
     * addSuffixes loop.
     */
    public StringBuilder reversedBuffer = new StringBuilder();
    /**
     * Text appended after each code point; non-null only inside the addPrefixes loop.
     */
    public String prefix;
    public boolean reversed;

    public CodePointSet startSet;
    public CodePointSet fallbackSet;
    public Sink sink;
    public long[] ceBuffer = new long[31];

    public PrefixTrieBuilder(CodePointSet startSet, CodePointSet fallbackSet, Sink sink, boolean reversed) {
        this.startSet = startSet;
        this.fallbackSet = fallbackSet;
        this.sink = sink;
        this.reversed = reversed;
    }

    /**
     * With no context active the range goes straight into fallbackSet as code points; otherwise
     * each code point becomes a string with the current context.
     */
    public void addRange(int start, int end) {
        if (reversedBuffer.length() == 0 && prefix == null) {
            if (fallbackSet != null)
                fallbackSet.addRange(start, end);

            return;
        }

        addRangeToSet(start, end, fallbackSet);
    }

    public void addRangeToSet(int start, int end, CodePointSet set) {
        if (set == null) return;

        // Builds reversedBuffer + code point + prefix per code point: with reversedBuffer ba and
        // prefix x, the range c..d adds bacx and badx. The bound is checked after adding, so start
        // > end still adds one string.
        StringBuilder buffer = new StringBuilder(reversedBuffer);
        while (true) {
            buffer.appendCodePoint(start);

            if (prefix != null) {
                buffer.append(prefix);
            }
            set.addString(buffer);

            buffer.setLength(reversedBuffer.length());

            if (++start > end) {
                break;
            }
        }
    }

    /**
     * build always passes this as builder. In state -1 the range is only recorded in prefixSet,
     * and a value of 0xC0 is neither recorded nor resolved; in state 1 recorded parts are skipped,
     * e.g. range 0x41..0x45 with 0x43 recorded is resolved as 0x41..0x42 and 0x44..0x45. State 0
     * resolves every range whole.
     */
    public final void addToBuilder(int start, int end, int ce32, PrefixTrieBuilder builder) {
        if (builder.state != 0) {
            if (builder.state < 0) {
                if (ce32 == 0xC0)
                    return;

                builder.prefixSet.addRange(start, end);

            } else {
                CodePointSet prefixSet = builder.prefixSet;

                if (start != end) {
                    if (prefixSet.containsSome(start, end)) {
                        CodePointSet extraSet = builder.extraSet;
                        if (extraSet == null) {
                            extraSet = new CodePointSet();
                            builder.extraSet = extraSet;
                        }

                        builder.extraSet.set(start, end)
                                .removeAll(builder.prefixSet);

                        int length = builder.extraSet.getRangeCount();
                        for (int i=0; i<length; i++) {
                            builder.addCE32(builder.extraSet.getRangeStart(i), builder.extraSet.getRangeEnd(i), ce32);
                        }
                        return;
                    }

                } else if (prefixSet.contains(start)) {
                        // this code point was already recorded
                        return;
                }
            }
        }

        builder.addCE32(start, end, ce32);
    }

    public void build(TrieData trie) {
        // Without a base, state is not changed, so ranges are resolved without recording or
        // skipping.
        if (trie.base != null) {
            prefixSet.clear();
            state = -1;
        }

        this.trie = trie;

        for (TrieModel.Entry e : trie.mappings) {
            // An entry marked stop ends the walk; later entries are not read.
            if (e.stop) {
                break;
            }
            addToBuilder(e.start, e.end, e.value, this);
        }

        if (trie.base != null) {
            state = 1;

            this.trie = trie.base;

            for (TrieModel.Entry e : this.trie.mappings) {
                if (e.stop) {
                    break;
                }
                addToBuilder(e.start, e.end, e.value, this);
            }
        }
    }

    // Resolves the value for a contiguous code point range, following indirections
    public final void addCE32(int segmentStart, int segmentEnd, int ce32) {
        // Values with a low byte of at least 192 are dispatched by their low nibble: table lookups
        // replace ce32 and loop again, and the other handled cases end the method. Lower values
        // end the loop and reach the sink once through encodeBlockFlags.
        while ((ce32 & 0xff) >= 192) {
            switch (BlockCodec.getLowNibble(ce32)) {
                case 0:
                case 14:
                case 15:
                    break;

                case 1:
                    if (sink != null) {
                        sink.processCE(BlockCodec.encodePrimaryForm(ce32));
                    }
                    break;

                case 2:
                    if (sink != null) {
                        sink.processCE(BlockCodec.encodeSecondaryForm(ce32));
                        return;
                    }
                    break;

                case 3:
                case 7:
                case 13:
                    throw new AssertionError(String.format("Unexpected CE32 tag type %d for ce32=0x%08x",
                            BlockCodec.getLowNibble(ce32), ce32));

                case 4:
                    if (sink != null) {
                        ceBuffer[0] = BlockCodec.encodeSpan(ce32);
                        ceBuffer[1] = BlockCodec.encodeSmall(ce32);
                        sink.processCEs(ceBuffer, 0, 2);
                    }
                    // With no suffix active the range is also passed to addRange; inside
                    // addSuffixes nothing more is added, since that loop adds the context strings
                    // itself.
                    if (reversedBuffer.length() == 0) {
                        addRange(segmentStart, segmentEnd);
                        return;
                    }
                    break;

                case 5:
                    if (sink != null) {
                        int index = BlockCodec.getBlockIndex(ce32);
                        int length = BlockCodec.getFiveBitField(ce32);

                        // Copies length consecutive table values from the block index, each
                        // converted by encodeBlock, before handing them to the sink.
                        for (int i=0; i<length; i++) {
                            ceBuffer[i] = BlockCodec.encodeBlock(trie.ce32s[index+i]);
                        }
                        sink.processCEs(ceBuffer, 0, length);
                    }

                    if (reversedBuffer.length() == 0) {
                        addRange(segmentStart, segmentEnd);
                        return;
                    }
                    break;

                case 6:
                    if (sink != null) {
                        int index = BlockCodec.getBlockIndex(ce32);
                        int length = BlockCodec.getFiveBitField(ce32);

                        // Passes a slice of trie.ces directly, without copying.
                        sink.processCEs(trie.ces, index, length);
                    }

                    if (reversedBuffer.length() == 0) {
                        addRange(segmentStart, segmentEnd);
                        return;
                    }
                    break;

                case 8:
                    addSuffixes(segmentStart, segmentEnd, ce32);
                    return;

                case 9:
                    addPrefixes(segmentStart, segmentEnd, ce32);
                    return;

                case 10:
                    // Follows one level of indirection and dispatches again with the value found.
                    ce32 = trie.ce32s[BlockCodec.getBlockIndex(ce32)];
                    continue;

                case 11:
                    ce32 = trie.ce32s[0];
                    continue;

                case 12:
                    if (sink != null) {
                        PrefixIterator iter = new PrefixIterator(trie);

                        StringBuilder text = new StringBuilder(1);
                        for (int cp = segmentStart; cp <= segmentEnd; cp++) {
                            text.setLength(0);
                            text.appendCodePoint(cp);

                            iter.setText(false, text, 0);
                            int count = iter.fetchCEs();
                            // Only count - 1 of the fetched values are passed on.
                            sink.processCEs(iter.getCEs(), 0, count - 1);
                        }
                    }

                    if (reversedBuffer.length() == 0) {
                        addRange(segmentStart, segmentEnd);
                        return;
                    }
                    break;

                default:
                    continue;
            }

            return;
        }

        if (sink != null) {
            sink.processCE(BlockCodec.encodeBlockFlags(ce32));
        }
    }

    public void addPrefixes(int segmentStart, int segmentEnd, int ce32) {
        int index = BlockCodec.getBlockIndex(ce32);

        // When bit 0x100 is clear the default value is resolved first, before any prefix is set.
        if ((ce32 & 0x100) == 0) {
            int defaultCE32 = trie.getContextValue(index);
            addCE32(segmentStart, segmentEnd, defaultCE32);
        }

        // entries follow the default value
        index += 2;

        PrefixIterable prefixIterable = new PrefixIterable(trie.contexts, index);

        // Each entry's text is kept in prefix while its strings are added to startSet, to
        // fallbackSet too when a suffix is active, and while its value is resolved recursively.
        for (PrefixIterable.Item item : prefixIterable) {
            prefix = item.text.toString();
            addRangeToSet(segmentStart, segmentEnd, startSet);
            if (reversedBuffer.length() != 0) {
                addRangeToSet(segmentStart, segmentEnd, fallbackSet);
            }
            addCE32(segmentStart, segmentEnd, item.value);
        }

        prefix = null;
    }

    public final void addSuffixes(int segmentStart, int segmentEnd, int ce32) {
        int index = BlockCodec.getBlockIndex(ce32);
        // The default value is always resolved; the suffix entries are walked only when reversed
        // was set in the constructor.
        addCE32(segmentStart, segmentEnd, trie.getContextValue(index));

        if (!reversed) {
            return;
        }

        // entries follow the default value
        index += 2;
        PrefixIterable prefixIterable = new PrefixIterable(trie.contexts, index);

        for (PrefixIterable.Item item : prefixIterable) {
            // Stores the entry text reversed, so text ab puts ba before each code point.
            setReverseBuffer(item.text);
            addRangeToSet(segmentStart, segmentEnd, startSet);
            // Also add to fallback set
            addRangeToSet(segmentStart, segmentEnd, fallbackSet);

            addCE32(segmentStart, segmentEnd, item.value);
        }

        clearReverseBuffer();
    }

    public final void clearReverseBuffer() {
        reversedBuffer.setLength(0);
    }

    public final void setReverseBuffer(CharSequence suffix) {
        reversedBuffer.setLength(0);
        reversedBuffer.append(suffix).reverse();
    }

    /**
     * Values come singly or as a slice of an array that may be the shared ceBuffer or a table of
     * the trie; ceBuffer is overwritten by later calls, so values kept past a call have to be
     * copied.
     */
    public static interface Sink {
        public void processCEs(long[] ces, int offset, int length);
        public void processCE(long ce);
    }
}
