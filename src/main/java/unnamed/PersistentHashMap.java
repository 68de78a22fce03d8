/*
 * Provides a mutable Map over an immutable trie map. It starts from an ObjectMap's root and size,
 * and each edit replaces root with the node that TrieNode returns. Each edit passes this builder
 * along, so the trie can read its ownership, record previousValue and call setSize. snapshot turns
 * the current state back into an ObjectMap, and setSize bumps modCount on every size change.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class PersistentHashMap extends AbstractMapBase implements Map, MutableMapLike {
    public ObjectMap persistentMap;
    public Object previousValue;
    /**
     * snapshot replaces this token after publishing a new ObjectMap, so edits after a snapshot
     * carry a different token than edits before it.
     */
    public Ownership ownership;
    public TrieNode root;
    public int size;
    public int modCount;

    public PersistentHashMap(ObjectMap map) {
        super();
        this.persistentMap = map;
        this.ownership = new Ownership();
        this.root = this.persistentMap.getRoot();
        this.size = this.persistentMap.size();
    }

    @Override
    public Set createEntries() {
        return new EntriesView(this);
    }

    @Override
    public Set createKeys() {
        return new EntrySetView(this);
    }

    @Override
    public int getEntryCount() {
        return this.size;
    }

    @Override
    public void clear() {
        TrieNode empty = TrieNode.Companion.getEmpty();
        this.root = empty;
        // Goes through setSize, so clear bumps modCount even on an empty map.
        this.setSize(0);
    }

    @Override
    public boolean containsKey(Object key) {
        // Null keys hash to 0, the same rule that get, put and both removes use.
        int hash = key != null ? key.hashCode() : 0;
        return this.root.containsKey(hash, key, 0);
    }

    @Override
    public Collection createValues() {
        return new ValuesView(this);
    }

    public ObjectMap snapshot() {
        // When no edit has replaced the root since the last snapshot, the existing ObjectMap is
        // returned and no new one is built.
        if(this.root == this.persistentMap.getRoot()) {
            this.persistentMap = this.persistentMap;
        }
        else {
            this.ownership = new Ownership();
            this.persistentMap = new ObjectMap(this.root, this.size());
        }

        return this.persistentMap;
    }

    public final int getModCount() {
        return this.modCount;
    }

    @Override
    public Object get(Object key) {
        int hash = key != null ? key.hashCode() : 0;
        return this.root.getValue(hash, key, 0);
    }

    public final TrieNode getRoot() {
        return this.root;
    }

    public final Ownership getOwnership() {
        return this.ownership;
    }

    public final void setModCount(int modCount) {
        this.modCount = modCount;
    }

    public final void setPreviousValue(Object previousValue) {
        this.previousValue = previousValue;
    }

    public final void setOwnership(Ownership ownership) {
        this.ownership = ownership;
    }

    public void setSize(int size) {
        this.size = size;
        ++this.modCount;
    }

    @Override
    public Object put(Object key, Object value) {
        // Cleared first so the method returns null unless the trie records an old value during
        // this call.
        this.previousValue = null;
        this.root = this.root.put((key != null ? key.hashCode() : 0), key, value, 0, this);
        return this.previousValue;
    }

    @Override
    public void putAll(Map other) {
        ObjectMap otherMap = !(other instanceof ObjectMap) ? null : ((ObjectMap)other);
        if(otherMap == null) {
            PersistentHashMap otherBuilder = !(other instanceof PersistentHashMap) ? null : ((PersistentHashMap)other);
            otherMap = otherBuilder != null ? otherBuilder.snapshot() : null;
        }

        if(otherMap != null) {
            ChangeCounter counter = new ChangeCounter(0, 1, null);
            int oldSize = this.size();
            TrieNode currentRoot = this.root;
            TrieNode otherRoot = otherMap.getRoot();
            this.root = currentRoot.putAll(otherRoot, 0, counter, this);
            int otherSize = otherMap.size();
            // The counter has to hold the number of keys found in both maps: 5 entries here, 3
            // there and 2 shared gives 3 + 5 - 2 = 6.
            int newSize = otherSize + oldSize - counter.getCount();
            // setSize runs only when the size changes, so overwriting existing keys leaves
            // modCount unchanged here.
            if(oldSize != newSize) {
                this.setSize(newSize);
            }

            return;
        }

        // Maps that are neither an ObjectMap nor this builder type fall back to the inherited
        // putAll.
        super.putAll(other);
    }

    @Override
    public final boolean remove(Object key, Object value) {
        int oldSize = this.size();
        int hash = key != null ? key.hashCode() : 0;
        TrieNode newRoot = this.root.removeKeyValue(hash, key, value, 0, this);
        // A null node from the trie is replaced by the shared empty node, so root is never left
        // null.
        if(newRoot == null) {
            newRoot = TrieNode.Companion.getEmpty();
        }

        this.root = newRoot;
        // Returns true only if the size changed during the trie call.
        return oldSize != this.size();
    }

    @Override
    public Object remove(Object key) {
        this.previousValue = null;
        TrieNode newRoot = this.root.removeKey((key != null ? key.hashCode() : 0), key, 0, this);
        if(newRoot == null) {
            newRoot = TrieNode.Companion.getEmpty();
        }

        this.root = newRoot;
        return this.previousValue;
    }
}
