/*
 * Read side of an open-addressing int-to-int hash map. Each slot has one control byte, packed
 * eight to a long in ctrl, beside parallel keys and values arrays. findIndex hashes a key and
 * compares the key's low 7 hash bits with a group of eight control bytes in one step. It keeps
 * probing later groups until it finds the key or meets a group with an empty slot, and get,
 * getOrDefault and containsKey build on it. equals, hashCode and toString walk ctrl group by group
 * and treat a control byte below 128 as a filled slot.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class IntIntMap {
    /**
     * A control byte below 128 marks a filled slot and holds that key's 7-bit h2. findIndex also
     * reads the word after the one holding its start slot.
     */
    public long[] ctrl = HashCapacity.EMPTY_GROUP;
    public int[] keys = EmptyValues.getEmptyIndices();
    public int[] values = EmptyValues.getEmptyIndices();
    /**
     * Slot indices are wrapped with & mask, which only stays in range when mask is one less than a
     * power-of-two capacity. count is what size reports.
     */
    public int mask;
    public int count;

    public IntIntMap(DefaultConstructorMarker marker) {
        this();
    }

    public IntIntMap() {
    }

    public final boolean containsKey(int key) {
        return findIndex(key) >= 0;
    }

    /**
     * Probes the control words group by group (8 slots per group) and returns the slot of
     * {@code key}, or -1 once a group containing an empty slot has been searched.
     */
    public final int findIndex(int key) {
        // Mixes the key with a multiply and a shift-xor. The low 7 bits become h2, which is
        // matched against control bytes, and the bits above pick the first slot to probe. For
        // example, key 0 gives h 0, h2 0 and start slot 0.
        int hash = Integer.hashCode(key) * -862048943;
        int h = hash ^ hash << 16;
        int h2 = h & 0x7f;
        int startIdx = h >>> 7 & mask;
        int step = 0;

        while (true) {
            // A group starts at any slot, not only at multiples of 8. For startIdx 11, wordIdx is
            // 1 and shift is 24, so bytes 3 to 7 of ctrl[1] are joined by the low bytes of
            // ctrl[2].
            int wordIdx = startIdx >> 3;
            int shift = (startIdx & 7) << 3;
            long low = ctrl[wordIdx] >>> shift;
            // When shift is 0, -(long)shift >> 63 is 0 and discards the next word, because a Java
            // shift by 64 would otherwise leave that word unshifted.
            long groupWord = ctrl[wordIdx + 1] << 64 - shift & -(long) shift >> 63 | low;
            // XOR with h2 copied into all eight bytes zeroes every matching byte. The
            // subtract-and-mask test then sets the high bit of those bytes, and it may flag a byte
            // that does not match, which is why the stored key is compared.
            long cmp = h2 * 72340172838076673L ^ groupWord;
            for (long match = ~cmp & cmp - 72340172838076673L & 0x8080808080808080L; match != 0L; match &= match - 1L) {
                // The flagged byte number is added to startIdx and wrapped to give the slot.
                int vi = (Long.numberOfTrailingZeros(match) >> 3) + startIdx & mask;
                if (keys[vi] == key) {
                    return vi;
                }
            }
            // Flags bytes with bit 7 set and bit 1 clear, which the probe treats as empty. Once
            // such a group has been checked without a match, the key is reported absent.
            if ((groupWord & ~groupWord << 6 & 0x8080808080808080L) != 0L) {
                return -1;
            }
            // Probe offsets grow as 8, 16, 24 and so on, so each jump is longer than the last, and
            // they are wrapped by mask.
            step += 8;
            startIdx = startIdx + step & mask;
        }
    }

    public final int get(int key) {
        int i = findIndex(key);
        if (i < 0) {
            // A missing key is reported through Preconditions3 instead of returning a default; use
            // getOrDefault to avoid that.
            Preconditions3.throwNoSuchElement("Cannot find value for key " + key);
        }
        return values[i];
    }

    public final int getMask() {
        return mask;
    }

    public final int getOrDefault(int key, int fallback) {
        int i = findIndex(key);
        return i >= 0 ? values[i] : fallback;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IntIntMap)) {
            return false;
        }
        IntIntMap m = (IntIntMap) o;
        if (m.size() != size()) {
            return false;
        }
        int[] k = keys;
        int[] v = values;
        long[] ctrl = this.ctrl;
        // last is the index of the final group. An array with fewer than two words has no slots,
        // so equal sizes already mean equal maps.
        int last = ctrl.length - 2;
        if (last < 0) {
            return true;
        }
        for (int g = 0; ; g++) {
            long word = ctrl[g];
            // Skips a group only when every byte has bit 7 set and bit 0 clear, that is, when none
            // of its slots is filled.
            if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                // the last group has only 7 slots to visit
                int slots = 8 - (~(g - last) >>> 31);
                for (int b = 0; b < slots; b++) {
                    if ((word & 0xFFL) < 128L) {
                        int slot = (g << 3) + b;
                        int kk = k[slot];
                        int vv = v[slot];
                        // Every entry here must be found in m with the same value. Because the
                        // sizes already match, this one-way check covers both maps.
                        int idx = m.findIndex(kk);
                        if (idx < 0 || vv != m.values[idx]) {
                            return false;
                        }
                    }
                    word >>= 8;
                }
                if (slots != 8) {
                    return true;
                }
            }
            if (g == last) {
                return true;
            }
        }
    }

    public final int size() {
        return count;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    @Override
    public int hashCode() {
        int[] k = keys;
        int[] v = values;
        long[] ctrl = this.ctrl;
        int last = ctrl.length - 2;
        if (last < 0) {
            return 0;
        }
        int h = 0;
        for (int g = 0; ; g++) {
            long word = ctrl[g];
            if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                int slots = 8 - (~(g - last) >>> 31);
                for (int b = 0; b < slots; b++) {
                    if ((word & 0xFFL) < 128L) {
                        int slot = (g << 3) + b;
                        // Adding per-entry hashes makes the result independent of slot order, so
                        // maps that compare equal under equals hash alike even with different
                        // layouts.
                        h += Integer.hashCode(k[slot]) ^ Integer.hashCode(v[slot]);
                    }
                    word >>= 8;
                }
                if (slots != 8) {
                    return h;
                }
            }
            if (g == last) {
                return h;
            }
        }
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        int[] k = keys;
        int[] v = values;
        long[] ctrl = this.ctrl;
        int last = ctrl.length - 2;
        if (last >= 0) {
            int written = 0;
            for (int g = 0; ; g++) {
                long word = ctrl[g];
                if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                    int slots = 8 - (~(g - last) >>> 31);
                    for (int b = 0; b < slots; b++) {
                        if ((word & 0xFFL) < 128L) {
                            int slot = (g << 3) + b;
                            int kk = k[slot];
                            int vv = v[slot];
                            sb.append(kk);
                            sb.append("=");
                            sb.append(vv);
                            written++;
                            // written counts entries emitted so far, so no separator follows the
                            // last one, giving for example {1=2, 3=4}.
                            if (written < count) {
                                sb.append(", ");
                            }
                        }
                        word >>= 8;
                    }
                    if (slots != 8) {
                        break;
                    }
                }
                if (g == last) {
                    break;
                }
            }
        }
        return sb.append('}').toString();
    }
}
