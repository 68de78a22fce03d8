/*
 * Keeps key/value entries in insertion order by pairing a ScatterMap from key to node with a
 * doubly linked list of those nodes. put appends at the tail, and remove unlinks a node and flags
 * it as removed. The forEach and reverseForEach walks follow the links and skip flagged nodes.
 * Entries are read-only Map.Entry nodes, so a value cannot change after insertion.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class OrderedEntryMap {
    public final ScatterMap keyMap = new ScatterMap(0, 1, null);
    /**
     * head and tail are both null exactly when the map is empty.
     */
    public LinkedNode head;
    public LinkedNode tail;

    // Returns the entry for the given key.
    public final Map.Entry getEntry(Object key) {
        LinkedNode linkedNode = (LinkedNode) this.keyMap.get(key);
        if (linkedNode == null) {
            // An absent key gives null rather than failing.
            return null;
        }
        return linkedNode;
    }

    public final boolean containsKey(Object key) {
        return this.keyMap.containsKey(key);
    }

    public final Map.Entry firstEntry() {
        LinkedNode linkedNode = this.head;
        if (linkedNode != null) {
            return linkedNode;
        }
        // An empty map passes its message to CollectionUtils.fail.
        CollectionUtils.fail("Collection is empty.");
        return null;
    }

    /**
     * Walks from tail to head. A removed node keeps its own prev and next links, so a walk
     * standing on it when it is removed can still move on.
     */
    public final void reverseForEach(Function1 action) {
        for (LinkedNode it = this.tail; it != null; it = it.getPrev()) {
            if (!it.isRemoved()) {
                action.invoke(it);
            }
        }
    }

    public final void forEach(Function1 action) {
        for (LinkedNode it = this.head; it != null; it = it.getNext()) {
            if (!it.isRemoved()) {
                action.invoke(it);
            }
        }
    }

    public final Map.Entry lastEntry() {
        LinkedNode linkedNode = this.tail;
        if (linkedNode != null) {
            return linkedNode;
        }
        CollectionUtils.fail("Collection is empty.");
        return null;
    }

    /**
     * Existing keys are not overwritten: the stored value is returned and the order stays the
     * same. A new key is linked after the tail and null is returned. For example, put(a,1),
     * put(b,2), put(a,3) leaves a=1 before b=2, and the last call returns 1.
     */
    public final Object put(Object key, Object value) {
        LinkedNode currentNode = (LinkedNode) this.keyMap.get(key);
        if (currentNode != null) {
            return currentNode.getValue();
        }
        LinkedNode newNode = new LinkedNode(key, value);
        this.keyMap.put(key, newNode);
        if (this.tail == null) {
            this.head = newNode;
            this.tail = newNode;
        } else {
            if (this.tail != null) {
                LinkedNode linkedNode = this.tail;
                linkedNode.setNext(newNode);
            }
            newNode.setPrev(this.tail);
            this.tail = newNode;
        }
        return null;
    }

    /**
     * Unlinks the node by pointing its neighbours past it, or head and tail when it sits at an
     * end; removing the only node nulls both. Returns the removed value, or null for an absent
     * key.
     */
    public final Object remove(Object key) {
        LinkedNode currentNode = (LinkedNode) this.keyMap.remove(key);
        if (currentNode == null) {
            return null;
        }
        if (currentNode.getPrev() == null) {
            this.head = currentNode.getNext();
        } else {
            LinkedNode linkedNode = currentNode.getPrev();
            if (linkedNode != null) {
                linkedNode.setNext(currentNode.getNext());
            }
        }
        if (currentNode.getNext() == null) {
            this.tail = currentNode.getPrev();
        } else {
            LinkedNode linkedNode2 = currentNode.getNext();
            if (linkedNode2 != null) {
                linkedNode2.setPrev(currentNode.getPrev());
            }
        }
        // The flag lets a walk that still holds this node skip it.
        currentNode.markRemoved();
        return currentNode.getValue();
    }

    public final int size() {
        return this.keyMap.size();
    }

    public final Map.Entry getTail() {
        return this.tail;
    }

    /**
     * A list node that is also the entry handed to callers. Equality and hash use only key and
     * value, never the links or the removed flag; equals matches only another LinkedNode.
     */
    public static final class LinkedNode implements Map.Entry, IteratorMarker {
        public final Object key;
        public final Object value;
        public LinkedNode next;
        public LinkedNode prev;
        public boolean removed;

        public LinkedNode(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public final LinkedNode getNext() {
            return this.next;
        }

        public final void setNext(LinkedNode linkedNode) {
            this.next = linkedNode;
        }

        public final LinkedNode getPrev() {
            return this.prev;
        }

        public final void setPrev(LinkedNode linkedNode) {
            this.prev = linkedNode;
        }

        public final boolean isRemoved() {
            return this.removed;
        }

        public final void markRemoved() {
            this.removed = true;
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public Object setValue(Object value) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        @Override
        public int hashCode() {
            // The hash is 31 times the key hash plus the value hash, with null counting as 0.
            int result = this.key == null ? 0 : this.key.hashCode();
            return (result * 31) + (this.value == null ? 0 : this.value.hashCode());
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof LinkedNode)) {
                return false;
            }
            LinkedNode linkedNode = (LinkedNode) other;
            if (!Intrinsics.areEqual(this.key, linkedNode.key)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.value, linkedNode.value)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            Object obj = this.key;
            return "Entry(key=" + obj + ", value=" + this.value + ")";
        }
    }
}
