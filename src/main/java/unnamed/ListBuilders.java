/*
 * Walks slot-table cursors and visitors to build lists of entries and to search for matches. The
 * three collect methods follow a chain of indices through nextSibling until the index becomes
 * negative. For each entry they pass the key, the value (or the shared empty marker when the entry
 * has none), the relative size and the previous entry's anchor to a collector that builds the
 * list. The search methods open a cursor from a visitor and close it in a finally block, whether
 * or not they find a match.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers that build lists from cursors and visitors and search them for matching entries.
 */
public abstract class ListBuilders {
    /** Collects the entries from the cursor's current index upwards. */
    public static final List collectList(ValueCursor cursor) {
        // Returns an empty list when values() is true or the cursor has no slots.
        if (!cursor.values() && cursor.totalSlots() != 0) {
            ListCollector collector = new ValueListCollector(cursor);
            int index = cursor.currentIndex();
            Object hint = cursor.rangeHint();
            for (; index >= 0; index = cursor.nextSibling(index)) {
                Object value = cursor.hasValue(index) ? cursor.getValue(index) : SlotDefaults.Companion.getEmpty();
                collector.add(cursor.keyAt(index), value, cursor.table().relativeSize(index), hint);
                // Each entry receives the anchor of the entry before it as its hint; the first
                // entry receives rangeHint.
                hint = cursor.relative(index);
            }
            return collector.build();
        }
        return CollectionUtils.emptyList();
    }

    /** Collects the entries of the visitor starting at {@code index}, optionally from an explicit parent. */
    public static final List collectListFromOther(OtherVisitor visitor, Object hint, int index, Integer parentOverride) {
        if (!visitor.symbols() && visitor.totalSlots() != 0) {
            ListCollector collector = new OtherListCollector(visitor);
            int parent;
            // The parent comes from the override if one is given, else from currentParent, or from
            // the index's next sibling when currentParent is negative.
            if (parentOverride != null) {
                parent = parentOverride;
            } else if (visitor.currentParent() < 0) {
                parent = visitor.nextSibling(index);
            } else {
                parent = visitor.currentParent();
            }
            // A null hint is replaced by the range hint of the starting node.
            if (hint == null) {
                hint = visitor.nodeRangeHint(index);
            }
            int key;
            // Without nested entries, the walk starts at parent instead of index, so the starting
            // entry itself is not added.
            if (visitor.hasNested(index)) {
                key = visitor.keyAtSlot(index);
            } else {
                // Avoids calling nextSibling with a negative parent.
                int next = parent >= 0 ? visitor.nextSibling(parent) : parent;
                key = visitor.keyAtSlot(parent);
                index = parent;
                parent = next;
            }
            while (index >= 0) {
                collector.add(key, visitor.hasValue(index) ? visitor.getValue(index) : SlotDefaults.Companion.getEmpty(),
                        visitor.relativeSize(index), hint);
                hint = visitor.relative(index);
                // While parent is non-negative the walk moves one step: parent becomes the current
                // index and its sibling becomes the next parent; once parent is negative, index
                // takes that value and the loop ends.
                if (parent >= 0) {
                    int next = visitor.nextSibling(parent);
                    key = visitor.keyAtSlot(parent);
                    index = parent;
                    parent = next;
                    continue;
                }
                index = parent;
            }
            return collector.build();
        }
        return CollectionUtils.emptyList();
    }

    public static List collectListFromOtherDefault(OtherVisitor visitor, Object hint, int index, Integer parentOverride,
            int defaultsMask, Object marker) {
        // Mask bits 1, 2 and 4 drop hint, index and parentOverride, and a dropped index becomes
        // the visitor's current group; for example, mask 6 keeps the hint, starts at currentGroup
        // and ignores the override.
        return collectListFromOther(visitor, (defaultsMask & 1) != 0 ? null : hint,
                (defaultsMask & 2) != 0 ? visitor.currentGroup() : index,
                (defaultsMask & 4) != 0 ? null : parentOverride);
    }

    /** Returns the position of the first node or slot value accepted by the matcher, or null. */
    public static final Tuple findFirstMatch(ValueVisitor visitor, Function1 matcher) {
        ValueCursor cursor = visitor.openCursor();
        try {
            for (int i = 0; i < visitor.groupCount(); i++) {
                // A node match takes priority over slot values in the same group and returns a
                // null slot position.
                if (cursor.hasNode(i) && (Boolean) matcher.invoke(cursor.nodeAt(i))) {
                    return new Tuple(i, null);
                }
                int slotCount = cursor.nestedCount(i);
                for (int slot = 0; slot < slotCount; slot++) {
                    if ((Boolean) matcher.invoke(cursor.slotValue(i, slot))) {
                        return new Tuple(i, slot);
                    }
                }
            }
            VoidValue done = VoidValue.INSTANCE;
        } finally {
            cursor.close();
        }
        return null;
    }

    public static final Integer findFirstIndex(ValueVisitor visitor, IndexMatcher matcher) {
        ValueCursor cursor = visitor.openCursor();
        try {
            // Searches the whole cursor, from 0 up to totalSlots.
            return findIndexInRange(cursor, matcher, 0, cursor.totalSlots());
        } finally {
            cursor.close();
        }
    }

    /**
     * Walks the entries in [start, end), notifying slot callbacks of entries with key 206
     * and the target key, and recursing into nested entries.
     */
    public static final Integer findIndexInRange(ValueCursor cursor, IndexMatcher matcher, int start, int end) {
        while (true) {
            SlotCallback callback = null;
            if (start >= end) {
                return null;
            }
            // next points past the whole group, so each outer step moves to the following sibling
            // group.
            int next = cursor.groupSize(start) + start;
            // The first slot is checked for a callback only for an entry that has a value, key 206
            // and a value equal to the target key.
            if (cursor.containsValue(start) && cursor.keyAt(start) == 206
                    && Intrinsics.areEqual(cursor.getValue(start), GroupKeys.targetKey())) {
                Object slot = cursor.slotValue(start, 0);
                if (slot instanceof SlotCallback) {
                    callback = (SlotCallback) slot;
                }
                if (callback != null) {
                    callback.notifyVisited();
                }
            }
            // A nested group is searched from start + 1 up to the group's end, and a non-null
            // result is returned at once.
            if (cursor.hasNested(start)) {
                start++;
                Number found = findIndexInRange(cursor, matcher, start, next);
                if (found != null) {
                    return found.intValue();
                }
            }
            start = next;
        }
    }

    /** Collects the entries from {@code index} upwards, passing each entry the anchor of the previous one. */
    public static final List collectListFrom(ValueCursor cursor, int index, Object hint) {
        ListCollector collector = new ValueListCollector(cursor);
        // next and its anchor are read before the loop moves on, so each entry gets the previous
        // entry's anchor as its hint, and the first entry gets the caller's hint.
        int next = cursor.nextSibling(index);
        SlotAnchor anchor = cursor.relative(index);
        while (index >= 0) {
            Object value = cursor.hasValue(index) ? cursor.getValue(index) : SlotDefaults.Companion.getEmpty();
            collector.add(cursor.keyAt(index), value, cursor.table().relativeSize(index), hint);
            if (next >= 0) {
                SlotAnchor nextAnchor = cursor.relative(next);
                int following = cursor.nextSibling(next);
                SlotAnchor previous = anchor;
                anchor = nextAnchor;
                index = next;
                next = following;
                hint = previous;
                continue;
            }
            index = next;
            hint = anchor;
        }
        return collector.build();
    }
}
