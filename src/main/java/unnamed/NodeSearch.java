/*
 * Two static checks sit behind thin public wrappers. containsAllEntries compares an open-addressed
 * table of object keys and int values with a Map. searchNodeWithFlags walks a chain of nodes for
 * the first one whose flags match.
 */
package unnamed;

import java.util.Map;

public abstract class NodeSearch {
    public static final boolean matchesMap(final y15 intMap, final Map map) {
        return containsAllEntries(intMap, map);
    }

    public static final hy4.c findNodeWithFlags(final Resettable resettable, final int flags, final int stopFlags) {
        return searchNodeWithFlags(resettable, flags, stopFlags);
    }

    public static final boolean containsAllEntries(final y15 intMap, final Map map) {
        if (intMap == null) {
            return false;
        }
        // Equal sizes plus every table entry found with the same value in map means both hold the
        // same entries.
        if (intMap.f() != map.size()) {
            return false;
        }
        final Object[] keys = intMap.b;
        final int[] values = intMap.c;
        final long[] metadata = intMap.a;
        // With fewer than two metadata words nothing is scanned, and the result is true.
        final int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int i = 0;
            // Scan each group of 8 metadata bytes; a byte below 0x80 marks an occupied slot
            while (true) {
                final long group = metadata[i];
                // A group is skipped only when all eight of its bytes test as empty.
                if ((~group << 7 & group & -9187201950435737472L) != -9187201950435737472L) {
                    final int groupSize = 8;
                    // The shift yields 1 only when i equals lastGroup, so the last group checks 7
                    // slots and earlier ones check 8.
                    final int slotCount = groupSize - (~(i - lastGroup) >>> 31);
                    long slots = group;
                    int j = 0;
                    while (j < slotCount) {
                        if ((slots & 0xFFL) < 128L) {
                            final int index = (i << 3) + j;
                            final Object key = keys[index];
                            final int value = values[index];
                            final Integer mapped = (Integer) map.get((p8)key);
                            // A missing key, a null mapping or a different number fails; the
                            // Integer is unboxed, so values compare numerically.
                            if (mapped == null || mapped != value) {
                                return false;
                            }
                        }
                        slots >>= 8;
                        ++j;
                    }
                    if (slotCount != groupSize) {
                        return true;
                    }
                }
                if (i == lastGroup) {
                    break;
                }
                ++i;
            }
        }
        return true;
    }

    public static final hy4.c searchNodeWithFlags(final Resettable resettable, final int flags, final int stopFlags) {
        hy4.c node = resettable.getCallback().L();
        if (node == null) {
            return null;
        }
        // The start node's K() bits must share one with flags, or the walk is skipped.
        if ((node.K() & flags) == 0x0) {
            return null;
        }
        while (node != null) {
            final int nodeFlags = node.O();
            // Stop bits are tested first, so a node carrying both stop and match bits ends the
            // search with null.
            if ((stopFlags & nodeFlags) != 0x0) {
                return null;
            }
            if ((nodeFlags & flags) != 0x0) {
                return node;
            }
            node = node.L();
        }
        return null;
    }
}
