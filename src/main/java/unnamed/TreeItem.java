/*
 * Serializable node of a labeled tree that holds a parent link, a child list, an index, a level, a
 * key, a count and an expanded flag. Callers set all of these, and nothing here keeps them
 * consistent with one another. equals and hashCode depend on the id alone.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class TreeItem implements Serializable {
    public int id;
    public TreeItem parent;
    public int index;
    public int level;
    /**
     * Raw list that stays null until setChildren is called. parent and children are serialized
     * with the node, so serializing one node also writes every node reachable through them.
     */
    public ArrayList children;
    public String key;
    public int count;
    public String label;
    public boolean expanded;


    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A null argument is ignored, so this method cannot detach an item from its parent.
     */
    public void setParent(TreeItem parent) {
        if (parent != null)
            this.parent = parent;
    }

    @Override
    public boolean equals(Object other) {
        // Two items with the same id are equal even when their labels or children differ. Any
        // object that is not a TreeItem, including null, is unequal.
        if (other instanceof TreeItem) {
            TreeItem other1 = (TreeItem) other;
            return this.id == other1.id;
        } else {
            return (this == other);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int hashCode() {
       // Starts from 403 and folds in id as hash*31+id, matching equals. With id=5 the result is
       // 12498. Because id feeds in, change it only while the item is not a key in a hash-based
       // collection.
       int hash = 31 * 403 + id;
       return hash;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public TreeItem getParent() {
        return parent;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList getChildren() {
        return children;
    }

    public String getKey() {
        return key;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
