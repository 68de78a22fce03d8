/*
 * Stores distinct long values in an open-addressed table whose one-byte-per-slot control array is
 * scanned eight slots at a time with word-wide bit tricks. A value's scrambled hash splits into
 * h1, the probe start, and h2, the seven low bits kept in the control byte, so most non-matching
 * slots are rejected without reading elements. Insert, remove and the rehash paths share one probe
 * sequence and must keep the sentinel at index capacity and the trailing copy of word 0 up to
 * date. growthLimit counts how many empty slots may still be filled before adjustStorage must
 * purge tombstones or grow.
 */
package unnamed;

import kotlin.collections.ArraysKt;
// Open-addressing set of longs. Control bytes: 0x80 empty, 0xFE deleted, 0xFF sentinel,
// values below 0x80 hold the low seven hash bits of a full slot.
public final class LongHashSet extends LongSetBase {
    /**
     * Decremented only when an insert lands in an empty slot; reusing a deleted slot or removing
     * an element leaves it alone, so tombstones stay charged until dropDeletes or a resize
     * recomputes it.
     */
    public int growthLimit;

    public LongHashSet(int initialCapacity) {
        super(null);
        // Zero passes this check; only negative capacities are rejected.
        if (initialCapacity < 0) {
            Preconditions3.requirementFailed("Capacity must be a positive value.");
        }
        initializeStorage(HashCapacity.unloadedCapacity(initialCapacity));
    }

    // Reclaims deleted slots when the table is mostly tombstones, otherwise grows it.
    public final void adjustStorage() {
        // Purges in place when size×32 ≤ capacity×25, about 78% full. Example: capacity 15 purges
        // up to size 11 (352 ≤ 375) and grows at 12 (384 > 375). Tables of capacity 8 or less
        // always grow.
        if (capacity > 8 && Long.compareUnsigned(UnsignedMath.of(UnsignedMath.of(size) * 32L), UnsignedMath.of(UnsignedMath.of(capacity) * 25L)) <= 0) {
            dropDeletes();
            return;
        }
        resizeStorage(HashCapacity.nextCapacity(capacity));
    }

    // Rehashes in place so that deleted slots become empty again.
    public final void dropDeletes() {
        long[] metadata = this.metadata;
        int capacity = this.capacity;
        long[] elements = this.elements;
        // Number of words covering the real slots, e.g. capacity 15 gives 2.
        int groupCount = capacity + 7 >> 3;
        for (int group = 0; group < groupCount; group++) {
            // Per byte, any control byte with its top bit set becomes empty and every full byte
            // becomes deleted, marking it as still to be rehashed. The add never carries, since
            // each byte sums to 0x7F+0x01 or 0xFF+0.
            long msb = metadata[group] & 0x8080808080808080L;
            metadata[group] = 0xfefefefefefefefeL & ~msb + (msb >>> 7);
        }
        int lastIndex = ArraysKt.getLastIndex(metadata);
        int beforeLast = lastIndex - 1;
        // The first pass overwrote the sentinel, so it is put back as the top byte of the word
        // holding index capacity, and the trailing word is recopied from word 0.
        metadata[beforeLast] = metadata[beforeLast] & 0xffffffffffffffL | 0xff00000000000000L;
        metadata[lastIndex] = metadata[0];
        int index = 0;
        while (index != capacity) {
            int metaIndex = index >> 3;
            long word = metadata[metaIndex];
            int shift = (index & 7) << 3;
            long slot = word >> shift & 0xffL;
            // Only deleted-marked slots are handled; after the first pass these are exactly the
            // elements still waiting to be placed.
            if (slot == 128L || slot != 254L) {
                index++;
                continue;
            }
            int hash = Long.hashCode(elements[index]) * -862048943;
            int spread = hash ^ hash << 16;
            int h1 = spread >>> 7;
            int target = findFirstAvailableSlot(h1);
            int probeStart = h1 & capacity;
            // If the best free slot lies in the same eight-slot group as the current slot, counted
            // from the probe start, the element stays put and only its control byte is set back to
            // full.
            if ((target - probeStart & capacity) / 8 == (index - probeStart & capacity) / 8) {
                metadata[metaIndex] = (long) (spread & 0x7f) << shift | ~(255L << shift) & metadata[metaIndex];
                // Keeps the trailing copy of word 0 in step after a control-byte write.
                metadata[ArraysKt.getLastIndex(metadata)] = metadata[0] & 0xffffffffffffffL | 0x8000000000000000L;
                index++;
                continue;
            }
            int targetMetaIndex = target >> 3;
            long targetWord = metadata[targetMetaIndex];
            int targetShift = (target & 7) << 3;
            // Target is empty: move the element there and mark its old slot empty.
            if ((targetWord >> targetShift & 0xffL) == 128L) {
                metadata[targetMetaIndex] = (long) (spread & 0x7f) << targetShift | targetWord & ~(255L << targetShift);
                metadata[metaIndex] = metadata[metaIndex] & ~(255L << shift) | 128L << shift;
                elements[target] = elements[index];
                elements[index] = 0L;
            } else {
                // Target holds another element still waiting to be placed: swap them, and step
                // index back so the swapped-in element is handled next.
                metadata[targetMetaIndex] = (long) (spread & 0x7f) << targetShift | targetWord & ~(255L << targetShift);
                long swapped = elements[target];
                elements[target] = elements[index];
                elements[index] = swapped;
                index--;
            }
            metadata[ArraysKt.getLastIndex(metadata)] = metadata[0] & 0xffffffffffffffL | 0x8000000000000000L;
            index++;
        }
        // No tombstones remain, so the growth budget is recomputed from the loaded capacity minus
        // size.
        initializeGrowth();
    }

    /**
     * Returns the slot of element if it is present. Otherwise it claims a slot, updates size,
     * growthLimit and the control bytes, and returns that index, leaving the caller to write the
     * element.
     */
    public final int findAbsoluteInsertIndex(long element) {
        int hash = Long.hashCode(element) * -862048943;
        int spread = hash ^ hash << 16;
        int h1 = spread >>> 7;
        int h2 = spread & 0x7f;
        int capacity = this.capacity;
        int probeOffset = h1 & capacity;
        int probeIndex = 0;
        while (true) {
            long[] metadata = this.metadata;
            int metaIndex = probeOffset >> 3;
            int shift = (probeOffset & 7) << 3;
            long low = metadata[metaIndex] >>> shift;
            // Reads eight control bytes starting at probeOffset across two words. The sign-derived
            // mask zeroes the high part when shift is 0, because a Java shift by 64 leaves the
            // next word unchanged and would corrupt the group.
            long group = metadata[metaIndex + 1] << 64 - shift & -(long) shift >> 63 | low;
            long h2Long = h2;
            long matches = group ^ h2Long * 72340172838076673L;
            // XOR zeroes the bytes equal to h2, and subtract-and-mask finds zero bytes. This can
            // flag false matches, so each candidate is confirmed against elements.
            for (long bits = ~matches & matches - 72340172838076673L & 0x8080808080808080L; bits != 0L; bits &= bits - 1L) {
                int index = (Long.numberOfTrailingZeros(bits) >> 3) + probeOffset & capacity;
                if (elements[index] == element) {
                    return index;
                }
            }
            // A byte with bit 7 set and bit 1 clear is empty; finding one in the group ends the
            // search, so the element is absent.
            if ((~group << 6 & group & 0x8080808080808080L) != 0L) {
                int index = findFirstAvailableSlot(h1);
                // Once the budget is spent, only a deleted slot may be reused directly. Otherwise
                // storage is purged or grown and the slot is searched again in the new layout.
                if (this.growthLimit == 0 && (this.metadata[index >> 3] >> ((index & 7) << 3) & 0xffL) != 254L) {
                    adjustStorage();
                    index = findFirstAvailableSlot(h1);
                }
                size++;
                int growthLimit = this.growthLimit;
                long[] currentMetadata = this.metadata;
                int targetMetaIndex = index >> 3;
                long targetWord = currentMetadata[targetMetaIndex];
                int targetShift = (index & 7) << 3;
                this.growthLimit = growthLimit - ((targetWord >> targetShift & 0xffL) == 128L ? 1 : 0);
                int currentCapacity = this.capacity;
                // Writes h2 into the slot, and the same word into the mirror position. For slots 7
                // and up that is the slot's own word; for slots 0 to 6 it is the trailing copy.
                // Example: capacity 15 and index 3 give ((3−7)&15)+7 = 19, word 2.
                currentMetadata[(index - 7 & currentCapacity) + (currentCapacity & 7) >> 3] = currentMetadata[targetMetaIndex] = ~(255L << targetShift) & targetWord | h2Long << targetShift;
                return index;
            }
            // The stride grows by eight each round, so successive groups start 8, 24 and 48 slots
            // past the first, wrapped by the mask.
            probeIndex += 8;
            probeOffset = probeOffset + probeIndex & capacity;
        }
    }

    /**
     * Returns the first slot in probe order whose byte has bit 7 set and bit 0 clear, meaning
     * empty or deleted; the sentinel and full slots fail the test. It keeps looping until such a
     * slot appears, so the table needs at least one free slot.
     */
    public final int findFirstAvailableSlot(int hash1) {
        int capacity = this.capacity;
        int probeOffset = hash1 & capacity;
        int probeIndex = 0;
        while (true) {
            long[] metadata = this.metadata;
            int metaIndex = probeOffset >> 3;
            int shift = (probeOffset & 7) << 3;
            long low = metadata[metaIndex] >>> shift;
            long group = metadata[metaIndex + 1] << 64 - shift & -(long) shift >> 63 | low;
            long available = group & ~group << 7 & 0x8080808080808080L;
            if (available != 0L) {
                return probeOffset + (Long.numberOfTrailingZeros(available) >> 3) & capacity;
            }
            probeIndex += 8;
            probeOffset = probeOffset + probeIndex & capacity;
        }
    }

    public final void initializeGrowth() {
        // Number of inserts into empty slots still allowed before adjustStorage runs.
        this.growthLimit = HashCapacity.loadedCapacity(getCapacity()) - size;
    }

    public final void initializeMetadata(int capacity) {
        long[] metadata;
        if (capacity == 0) {
            metadata = HashCapacity.EMPTY_GROUP;
        } else {
            // Holds capacity + 1 bytes, rounded up to whole words, plus one trailing copy word.
            // Capacity 7 gives 2 words and 15 gives 3. Every byte starts as empty.
            metadata = new long[(capacity + 15 & ~7) >> 3];
            ArrayFills.fillDefault(metadata, -9187201950435737472L, 0, 0, 6, null);
        }
        this.metadata = metadata;
        int metaIndex = capacity >> 3;
        long word = metadata[metaIndex];
        // Sentinel byte at index capacity, e.g. the top byte of word 0 when capacity is 7. It
        // fails the empty, available and h2 tests, so scans never claim it.
        long sentinel = 255L << ((capacity & 7) << 3);
        metadata[metaIndex] = word & ~sentinel | sentinel;
        initializeGrowth();
    }

    public final void initializeStorage(int initialCapacity) {
        int newCapacity;
        if (initialCapacity > 0) {
            // Masking with capacity wraps probe offsets only when capacity is all low one-bits, as
            // 7 and 15 are. Nonzero tables get at least 7 slots.
            newCapacity = Math.max(7, HashCapacity.normalizeCapacity(initialCapacity));
        } else {
            newCapacity = 0;
        }
        this.capacity = newCapacity;
        initializeMetadata(newCapacity);
        this.elements = new long[newCapacity];
    }

    public final void add(long element) {
        int index = findAbsoluteInsertIndex(element);
        // A value already present is written back over itself, so adding a duplicate changes
        // nothing.
        elements[index] = element;
    }

    public final boolean remove(long element) {
        int hash = Long.hashCode(element) * -862048943;
        int spread = hash ^ hash << 16;
        int h2 = spread & 0x7f;
        int capacity = this.capacity;
        int probeOffset = spread >>> 7 & capacity;
        boolean removed = false;
        int probeIndex = 0;
        while (true) {
            long[] metadata = this.metadata;
            int metaIndex = probeOffset >> 3;
            int shift = (probeOffset & 7) << 3;
            long low = metadata[metaIndex] >>> shift;
            long group = metadata[metaIndex + 1] << 64 - shift & -(long) shift >> 63 | low;
            long matches = h2 * 72340172838076673L ^ group;
            long bits = ~matches & matches - 72340172838076673L & 0x8080808080808080L;
            while (true) {
                int index;
                if (bits != 0L) {
                    index = (Long.numberOfTrailingZeros(bits) >> 3) + probeOffset & capacity;
                    if (elements[index] != element) {
                        bits &= bits - 1L;
                        continue;
                    }
                } else {
                    // No empty byte in this group, so probing continues. Otherwise the element is
                    // absent, and -1 leads to a false result.
                    if ((group & ~group << 6 & 0x8080808080808080L) == 0L) {
                        probeIndex += 8;
                        probeOffset = probeOffset + probeIndex & capacity;
                        break;
                    }
                    index = -1;
                }
                if (index >= 0) {
                    removed = true;
                }
                if (removed) {
                    removeElementAt(index);
                }
                return removed;
            }
        }
    }

    public final void removeElementAt(int index) {
        // The slot is marked deleted rather than empty, so probe chains that pass through it stay
        // unbroken for later lookups.
        size--;
        long[] metadata = this.metadata;
        int capacity = this.capacity;
        int metaIndex = index >> 3;
        int shift = (index & 7) << 3;
        metadata[(index - 7 & capacity) + (capacity & 7) >> 3] = metadata[metaIndex] = metadata[metaIndex] & ~(255L << shift) | 254L << shift;
    }

    public final void resizeStorage(int newCapacity) {
        long[] previousMetadata = this.metadata;
        long[] previousElements = this.elements;
        int previousCapacity = this.capacity;
        initializeStorage(newCapacity);
        long[] newMetadata = this.metadata;
        long[] newElements = this.elements;
        int capacity = this.capacity;
        for (int i = 0; i < previousCapacity; i++) {
            // Bytes below 0x80 are full slots; only those are moved.
            if ((previousMetadata[i >> 3] >> ((i & 7) << 3) & 0xffL) < 128L) {
                long element = previousElements[i];
                int hash = Long.hashCode(element) * -862048943;
                int spread = hash ^ hash << 16;
                // The old values are already distinct, so each goes straight to the first free
                // slot with no equality check. growthLimit was set by initializeStorage from the
                // unchanged size and needs no update here.
                int index = findFirstAvailableSlot(spread >>> 7);
                int metaIndex = index >> 3;
                int shift = (index & 7) << 3;
                newMetadata[(index - 7 & capacity) + (capacity & 7) >> 3] = newMetadata[metaIndex] = newMetadata[metaIndex] & ~(255L << shift) | (long) (spread & 0x7f) << shift;
                newElements[index] = element;
            }
        }
    }
}
