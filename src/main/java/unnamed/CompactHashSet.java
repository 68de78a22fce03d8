/*
 * An open-addressing hash set that keeps one control byte per slot, packed eight to a long, beside
 * an Object slot array, and tests a whole group of eight bytes at once with bit tricks. A full
 * slot's byte is a 7-bit tag from the scrambled hash, 0x80 marks empty, 254 deleted and 255 the
 * sentinel after the last slot. The first bytes are mirrored after the sentinel so that unaligned
 * eight-byte reads near the end still see them. Lookups probe groups with a growing stride until
 * they meet an empty byte. Inserts claim a slot through findEmptySlot, and once growthLeft reaches
 * zero they call shrinkIfSparse, which either rehashes in place or resizes.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.Collection;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CompactHashSet extends AbstractHashTable {
    /**
     * Count of empty bytes that inserts may still claim before findOrInsertSlot calls
     * shrinkIfSparse; reusing a deleted slot leaves it unchanged, and updateGrowthLeft resets it
     * to the loaded capacity minus size.
     */
    public int growthLeft;

    public CompactHashSet(int capacity) {
        super(null);
        // Only a negative count is rejected; zero passes.
        if (!(capacity >= 0)) Preconditions3.throwIllegalArgument("Capacity must be a positive value.");
        allocate(HashCapacity.unloadedCapacity(capacity));
    }

    // Default-argument constructor: bit 0 of mask selects the default capacity of 6.
    public CompactHashSet(int capacity, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 6 : capacity);
    }

    /**
     * Precondition: slot holds a full byte. growthLeft is not restored, because the byte becomes
     * deleted rather than empty, so later probes still walk past it.
     */
    public final void eraseSlot(int slot) {
        this.size--;
        long[] control = this.control;
        int capacity = this.capacity;
        // g1 is the control word and s1 the bit offset of the slot's byte. For capacity 15 and
        // slot 2, the mirror index below is ((2 - 7) & 15) + 7 = 18, byte 2 of word 2; for slot 7
        // or higher it is the slot itself, so the same word is written twice.
        int g1 = slot >> 3;
        int s1 = (slot & 7) << 3;
        // Mark the slot as deleted and copy the word to its cloned position.
        control[(slot - 7 & capacity) + (capacity & 7) >> 3] = control[g1] = control[g1] & ~(255L << s1) | 254L << s1;
        this.slots[slot] = null;
    }

    /**
     * Reinserts every full slot of other by scanning its control words directly; insertUnchecked
     * still checks equality, so elements already present stay single.
     */
    public final void insertSet(AbstractHashTable other) {
        Object[] otherSlots = other.slots;
        long[] otherControl = other.control;
        // For capacity 15 the control has 3 words, so last is 1: words 0 and 1 are scanned, slots
        // 0 to 14 are visited and the sentinel at 15 is not. A control shorter than two words
        // returns at once.
        int last = otherControl.length - 2;
        if (last < 0) {
            return;
        }
        int i = 0;
        while (true) {
            // The test below marks bytes that have the high bit set and bit 0 clear (0x80 or
            // 0xFE); the group is skipped only when all eight are marked, and the sentinel 0xFF is
            // never marked, so the final group is always read.
            long word = otherControl[i];
            // Skip groups that hold no full slot.
            if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                // Only 7 slots are read in the final group.
                int count = 8 - (~(i - last) >>> 31);
                int j = 0;
                while (j < count) {
                    // A byte below 128 is full, and its value is the element's tag.
                    boolean isFull = (word & 255L) < 128L;
                    if (isFull) {
                        int slotIndex = (i << 3) + j;
                        Object obj = otherSlots[slotIndex];
                        insertUnchecked(obj);
                    }
                    word = word >> 8;

                    j = j + 1;
                }
                if (count != 8) {
                    return;
                }
            }
            if (i == last) {
                return;
            }
            i = i + 1;
        }
    }

    /**
     * Moves every full slot into fresh arrays without equality checks, since the old entries are
     * already distinct. size is untouched, and growthLeft is already right because allocate runs
     * updateGrowthLeft against the new capacity and the unchanged size.
     */
    public final void resize(int capacity) {
        long[] oldControl = this.control;
        Object[] oldSlots = this.slots;
        int oldCapacity = this.capacity;
        allocate(capacity);
        long[] control = this.control;
        Object[] slots = this.slots;
        int capacity2 = this.capacity;
        int i = 0;
        while (i < oldCapacity) {
            // Slot i's byte is shifted down and masked; 127 or less means full.
            if (((oldControl[i >> 3] >> 8 * (i & 7)) & 0xffL) <= 127) {
                Object obj = oldSlots[i];
                int hash = 0;
                if (obj != null) {
                    hash = obj.hashCode();
                }
                // Same scrambling as every lookup: the low 7 bits become the tag and the rest
                // picks the first probe group, so each entry lands where findOrInsertSlot and
                // remove will search.
                int scrambled = hash * -862048943;
                int mixed = scrambled ^ (scrambled << 16);
                int tag = mixed & 127;
                int h1 = mixed >>> 7;
                int j = findEmptySlot(h1);

                int controlIndex = j >> 3;
                int bitShift = (j & 7) << 3;
                long mask1 = 255L << bitShift;
                // Write the tag into its word and into the mirror word, as eraseSlot does.
                control[(j - 7 & capacity2) + (capacity2 & 7) >> 3] = control[controlIndex] =
                        ((long) tag << bitShift) | (control[controlIndex] & (~mask1));
                slots[j] = obj;
            }
            i = i + 1;
        }
    }

    public final Set asSet() {
        return new HashSetView(this);
    }

    // Removes every element that the collection does not contain.
    public final boolean share(Collection collection) {
        Object[] slots = this.slots;
        int oldSize = this.size;
        long[] control = this.control;
        int last = control.length - 2;
        if (last >= 0) {
            int group = 0;
            while (true) {
                long word = control[group];
                if ((((~word) << 7) & word & 0x8080808080808080L)
                        != -9187201950435737472L) {
                    int m = 8 - (~(group - last) >>> 31);
                    long w = word;
                    int j = 0;
                    while (j < m) {
                        if ((255L & w) < 128L) {
                            int slotIdx = (group << 3) + j;

                            if (!CollectionsKt.contains((Iterable) collection, slots[slotIdx])) {
                                // Erasing only marks the byte deleted, and w is a local copy, so
                                // the rest of the scan is unaffected.
                                this.eraseSlot(slotIdx);
                            }
                        }
                        w = w >> 8;
                        ++j;
                    }
                    if (m != 8) {
                        break;
                    }
                }
                if (group == last) {
                    break;
                }
                ++group;
            }
        }
        return oldSize != this.size;
    }

    public final void removeEach(Iterable iterable) {
        for (Object element : iterable) {
            removeElement(element);
        }
    }

    /**
     * True only when element was absent, since findOrInsertSlot increments size only when it
     * claims a slot; an equal element already present is overwritten by the argument.
     */
    public final boolean insert(Object element) {
        int oldSize = this.getSize();
        int slot = this.findOrInsertSlot(element);
        slots[slot] = element;
        return oldSize != this.getSize();
    }

    /**
     * Same probe as remove but returns nothing; stride grows by 8 each round (8, 16, 24 ...),
     * giving triangular offsets from the first group.
     */
    public final void removeElement(Object element) {
        int stride = 0;
        int hash = 0;
        if (element != null) {
            hash = element.hashCode();
        }
        int scrambled = hash * -862048943;
        int mixed = scrambled ^ (scrambled << 16);
        int tag = mixed & 127;
        int capacity = this.capacity;
        int probe = mixed >>> 7;

        while (true) {
            int groupStart = probe & capacity;
            long[] control = this.control;
            int controlIndex = groupStart >> 3;
            int s = (groupStart & 7) << 3;
            // Unaligned read of the 8 control bytes starting at groupStart.
            long low = control[controlIndex] >>> s;
            // For s = 0 the mask -(long) s >> 63 is 0 and drops the next word, which a Java shift
            // by 64 would otherwise OR in whole; for s = 8 the mask is all ones and the next
            // word's low byte fills the top byte.
            long group = control[controlIndex + 1] << 64 - s & -(long) s >> 63 | low;
            // Multiplying by 0x0101010101010101 copies the tag into all eight bytes, so the XOR
            // zeroes each byte that matches it.
            long matches = tag * 72340172838076673L ^ group;
            // Zero-byte test that sets the high bit of each zero byte; it can also flag a byte
            // just above a real match, which is why each candidate is confirmed with an equality
            // check.
            long candidates = ~matches & matches - 72340172838076673L & 0x8080808080808080L;
            while (candidates != 0L) {
                // The lowest set bit gives the byte within the group, e.g. bit 23 is byte 2, and
                // adding groupStart and masking with capacity wraps past the end.
                int slot = (Long.numberOfTrailingZeros(candidates) >> 3) + groupStart & capacity;
                if (Intrinsics.areEqual(this.slots[slot], element)) {
                    eraseSlot(slot);
                    return;
                }
                candidates &= candidates - 1L;
            }
            // An empty slot ends the probe sequence: the element is absent.
            if ((group & ~group << 6 & 0x8080808080808080L) != 0L) {
                return;
            }
            stride += 8;
            probe = groupStart + stride;
        }
    }

    public final boolean removeIterable(Iterable iterable) {
        int oldSize = getSize();
        removeEach(iterable);
        return oldSize != getSize();
    }

    public final void insertEach(Iterable iterable) {
        for (Object element : iterable) {
            insertUnchecked(element);
        }
    }

    /**
     * Inserts or overwrites without reporting whether size changed.
     */
    public final void insertUnchecked(Object element) {
        int slot = findOrInsertSlot(element);
        slots[slot] = element;
    }

    /**
     * True when an equal element was found and erased; false once a group holding an empty byte
     * has been checked without a match, while deleted bytes do not stop the search.
     */
    public final boolean remove(Object element) {
        int hash = 0;
        if (element != null) {
            hash = element.hashCode();
        }
        int scrambled = hash * -862048943;
        int mixed = scrambled ^ (scrambled << 16);
        int tag = mixed & 127;
        int capacity = this.capacity;
        int groupStart = mixed >>> 7 & capacity;
        int stride = 0;

        while (true) {
            long[] control = this.control;
            int controlIndex = groupStart >> 3;
            int s = (groupStart & 7) << 3;
            long low = control[controlIndex] >>> s;
            long group = control[controlIndex + 1] << 64 - s & -(long) s >> 63 | low;
            long matches = tag * 72340172838076673L ^ group;
            long candidates = ~matches & matches - 72340172838076673L & 0x8080808080808080L;
            while (candidates != 0L) {
                int slot = (Long.numberOfTrailingZeros(candidates) >> 3) + groupStart & capacity;
                if (Intrinsics.areEqual(slots[slot], element)) {
                    eraseSlot(slot);
                    return true;
                }
                candidates &= candidates - 1L;
            }
            if ((group & ~group << 6 & 0x8080808080808080L) != 0L) {
                return false;
            }
            stride += 8;
            groupStart = groupStart + stride & capacity;
        }
    }

    /**
     * Returns the first empty or deleted slot on the probe path, with no equality check, so
     * callers use it only for an element known to be absent.
     */
    public final int findEmptySlot(int hash) {
        int capacity = this.capacity;
        int index = hash & capacity;
        int stride = 0;
        while (true) {
            long[] control = this.control;
            int groupStart = index >> 3;

            // Unaligned read of the 8 control bytes starting at index.
            int bitOffset = (index & 0x7) << 3;
            long word = control[groupStart] >>> bitOffset;
            long group = control[groupStart + 1] << 64 - bitOffset & -(long) bitOffset >> 63 | word;

            // Bytes that are empty or deleted.
            long empty = group & ~group << 7 & 0x8080808080808080L;

            if (empty != 0) {
                // Example: empty = 0x80 << 24 has 31 trailing zeros, 31 >> 3 = 3, so the slot is
                // index + 3 wrapped by capacity.
                int emptySlot = index + (Long.numberOfTrailingZeros(empty) >> 3) & capacity;

                return emptySlot;
            }

            // No free slot in this group; probe the next one.
            stride += 8;

            // Wrap around.
            index = index + stride & capacity;
        }
    }

    /**
     * Reads this.capacity, so it must run after the capacity has been stored.
     */
    public final void updateGrowthLeft() {
        this.growthLeft = HashCapacity.loadedCapacity(getCapacity()) - this.size;
    }

    /**
     * Sizes the control for capacity bytes, a sentinel and the mirror, rounded up to whole words:
     * capacity 7 gives ((7 + 15) & -8) >> 3 = 2 words and capacity 15 gives 3. Capacity 0 uses the
     * shared HashCapacity.EMPTY_GROUP array.
     */
    public final void initControl(int capacity) {
        long[] control;
        if (capacity == 0) {
            control = HashCapacity.EMPTY_GROUP;
        } else {
            int w = ((capacity + 15) & -8) >> 3;
            control = new long[w];
            // Every byte starts as 0x80, the constant being 0x8080808080808080, i.e. empty.
            ArraysJvm.fillDefault(control, -9187201950435737472L, 0, 0, 6, null);
        }

        this.control = control;

        // Mark the sentinel byte at index capacity.
        int g1 = capacity >> 3;
        long word1 = control[g1];
        // For capacity 7 this is byte 7 of word 0, set to 0xFF.
        long mask = 255L << ((capacity & 7) << 3);
        control[g1] = word1 & ~mask | mask;
        updateGrowthLeft();
    }

    /**
     * Reorders entries within the current arrays so that deleted bytes become empty again and
     * growthLeft regains them. Each full slot is first marked 254, then placed one at a time, and
     * a placed slot gets its tag back.
     */
    public final void rehashInPlace() {
        long[] control = this.control;
        int capacity = this.capacity;
        Object[] slots = this.slots;
        int groupCount = capacity + 7 >> 3;
        // Turn full slots into deleted ones and every other slot into an empty one.
        for (int g = 0; g < groupCount; g++) {
            long high = control[g] & 0x8080808080808080L;
            // A full byte such as 0x23 has no high bit, giving 0xFF & 0xFE = 0xFE; an empty,
            // deleted or sentinel byte gives 0x7F + 0x01 = 0x80.
            control[g] = 0xfefefefefefefefeL & ~high + (high >>> 7);
        }

        int lastIndex = ArraysExt.lastIndex(control);
        int beforeLast = lastIndex - 1;
        // Put the sentinel back as the top byte of the word before last (byte 15 for capacity 15),
        // then copy word 0 into the last word as the mirror.
        control[beforeLast] = control[beforeLast] & 0xffffffffffffffL | 0xff00000000000000L;
        control[lastIndex] = control[0];

        int i = 0;
        while (i != capacity) {
            int index = i >> 3;
            long word = control[index];
            int s1 = (i & 7) << 3;
            long value = word >> s1 & 0xffL;
            // Only a byte still at 254 holds an element awaiting placement; every other value is
            // passed over.
            if (value == 128L || value != 254L) {
                i++;
                continue;
            }

            Object element = slots[i];
            int hash = (element != null ? element.hashCode() : 0) * -862048943;
            int mixed = hash ^ hash << 16;
            int h1 = mixed >>> 7;
            int newSlot = findEmptySlot(h1);
            int probeStart = h1 & capacity;
            // Already in the right group: only restore its tag.
            if ((newSlot - probeStart & capacity) / 8 == (i - probeStart & capacity) / 8) {
                control[index] = (long) (mixed & 0x7f) << s1 | ~(255L << s1) & control[index];
                // Refresh the mirror: the last word copies word 0 with its top byte set to 0x80.
                control[ArraysExt.lastIndex(control)] = control[0] & 0xffffffffffffffL | 0x8000000000000000L;
                i++;
                continue;
            }

            int newIndex = newSlot >> 3;
            long newWord = control[newIndex];
            int s2 = (newSlot & 7) << 3;
            // The target is empty: move the element there and mark its old slot empty.
            if ((newWord >> s2 & 0xffL) == 128L) {
                control[newIndex] = (long) (mixed & 0x7f) << s2 | newWord & ~(255L << s2);
                control[index] = control[index] & ~(255L << s1) | 128L << s1;
                slots[newSlot] = slots[i];
                slots[i] = null;
            } else {
                // The target holds another element still at 254: swap the two, so the newcomer
                // takes the target with its tag and the displaced one sits at i under the old 254
                // byte.
                control[newIndex] = (long) (mixed & 0x7f) << s2 | newWord & ~(255L << s2);
                Object swapped = slots[newSlot];
                slots[newSlot] = slots[i];
                slots[i] = swapped;
                // Process the swapped-in element at this index again.
                i--;
            }

            control[ArraysExt.lastIndex(control)] = control[0] & 0xffffffffffffffL | 0x8000000000000000L;
            i++;
        }
        updateGrowthLeft();
    }

    /**
     * A positive capacity goes through HashCapacity.normalizeCapacity and is raised to at least 7;
     * zero or below gives shared empty arrays. this.capacity is stored before initControl because
     * updateGrowthLeft reads it.
     */
    public final void allocate(int capacity) {
        int capacity2;
        if (capacity > 0) {
            capacity2 = HashCapacity.normalizeCapacity(capacity);
            capacity2 = Math.max(7, capacity2);
        } else {
            capacity2 = 0;
        }

        this.capacity = capacity2;
        initControl(capacity2);
        Object[] slots;
        if (capacity2 == 0) {
            slots = EmptyArrays2.EMPTY_OBJECTS;
        } else {
            slots = new Object[capacity2];
        }
        this.slots = slots;
    }

    /**
     * Returns the slot of an equal element if there is one; otherwise it claims a slot, increments
     * size and writes the tag, leaving the slots entry for the caller to fill.
     */
    public final int findOrInsertSlot(Object element) {
        int hash = 0;
        if (element != null) {
            hash = element.hashCode();
        }

        int scrambled = hash * -862048943;
        int mixed = scrambled ^ (scrambled << 16);
        int h1 = mixed >>> 7;
        int tag = mixed & 127;
        int capacity = this.capacity;
        int groupStart = h1 & capacity;
        int stride = 0;

        while (true) {
            long[] control = this.control;
            int controlIndex = groupStart >> 3;
            int bit = (groupStart & 7) << 3;
            long low = control[controlIndex] >>> bit;
            long group = control[controlIndex + 1] << 64 - bit & -(long) bit >> 63 | low;
            long tagValue = tag;
            long matches = group ^ tagValue * 72340172838076673L;
            for (long candidates = ~matches & matches - 72340172838076673L & 0x8080808080808080L;
                    candidates != 0L; candidates &= candidates - 1L) {
                int found = groupStart + (Long.numberOfTrailingZeros(candidates) >> 3) & capacity;
                if (Intrinsics.areEqual(slots[found], element)) {
                    return found;
                }
            }
            // An empty slot ends the probe sequence: the element is absent, so claim a slot.
            if ((~group << 6 & group & 0x8080808080808080L) != 0L) {
                int slot = findEmptySlot(h1);
                // Claiming an empty byte uses up growth, reusing a deleted one (254) does not;
                // with none left, shrinkIfSparse rebuilds the table and the slot is searched again
                // in the new layout.
                if (this.growthLeft == 0 && (this.control[slot >> 3] >> ((slot & 7) << 3) & 0xffL) != 254L) {
                    shrinkIfSparse();
                    slot = findEmptySlot(h1);
                }

                this.size++;
                int growth = this.growthLeft;
                long[] current = this.control;
                int slotIndex = slot >> 3;
                long word = current[slotIndex];
                int s1 = (slot & 7) << 3;
                // growthLeft drops only when the claimed byte was empty (128).
                this.growthLeft = growth - ((word >> s1 & 0xffL) == 128L ? 1 : 0);
                // Read afresh, because shrinkIfSparse may have changed the capacity and the
                // earlier local would be stale.
                int newCapacity = this.capacity;
                current[(slot - 7 & newCapacity) + (newCapacity & 7) >> 3] = current[slotIndex] =
                        ~(255L << s1) & word | tagValue << s1;
                return slot;
            }
            stride += 8;
            groupStart = groupStart + stride & capacity;
        }
    }

    public final boolean unionWith(AbstractHashTable other) {
        int oldSize = this.getSize();
        insertSet(other);
        return oldSize != this.getSize();
    }

    public final boolean insertAll(Iterable iterable) {
        int oldSize = this.getSize();

        insertEach(iterable);
        return oldSize != this.getSize();
    }

    /**
     * Example: capacity 15 with size 11 compares 352 with 375 and rehashes; size 12 gives 384 and
     * grows via HashCapacity.nextCapacity. A capacity of 8 or less always grows.
     */
    public final void shrinkIfSparse() {
        // Rehash in place while at most 25/32 of the capacity is used, otherwise grow.
        int capacity = this.capacity;
        if (capacity > 8 && Long.compareUnsigned(
                UnsignedMath.toUnsigned(UnsignedMath.toUnsigned(size) * 32L),
                UnsignedMath.toUnsigned(UnsignedMath.toUnsigned(capacity) * 25L)) <= 0) {
            rehashInPlace();
            return;
        }
        resize(HashCapacity.nextCapacity(capacity));
    }

    /**
     * Resets size, every control byte and the sentinel, nulls the slots and restores growthLeft,
     * keeping the current capacity; the shared empty control array is not written.
     */
    public final void clear() {
        this.size = 0;
        long[] current = this.control;
        if (current != HashCapacity.EMPTY_GROUP) {
            ArraysJvm.fillDefault(current, -9187201950435737472L, 0, 0, 6, null);
            long[] control = this.control;
            int capacity = this.capacity;
            int index = capacity >> 3;
            long word = control[index];
            long mask = 255L << ((capacity & 7) << 3);
            control[index] = word & ~mask | mask;
        }

        ArraysJvm.fill(this.slots, null, 0, this.capacity);
        this.updateGrowthLeft();
    }

}
