/*
 * Gives sets built on this base value equality with any other Set and the matching hash code. Two
 * sets are equal when their sizes match and this set contains every element of the other, and the
 * hash is the sum of the element hashes. Both rules go through the one shared SetHelper instance.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractImmutableSet extends BaseCollection implements Set, IteratorMarker {

    public static final SetHelper HELPER = new SetHelper(null);

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Set) {
            return HELPER.setsEqual(this, (Set) obj);
        }
        return false;
    }

    public int hashCode() {
        return HELPER.setHashCode(this);
    }

    public static final class SetHelper {
        public SetHelper() {
        }

        public SetHelper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean setsEqual(Set set, Set set2) {
            // The getClass() calls only force a NullPointerException when either argument is null.
            set.getClass();
            set2.getClass();
            // For sets, equal size plus containment in one direction is enough because no element
            // repeats, e.g. {1,2} and {2,1} pass both checks.
            if (set.size() != set2.size() || !set.containsAll(set2)) {
                return false;
            }
            return true;
        }

        public final int setHashCode(Collection collection) {
            int collectionHash;
            collection.getClass();
            int hashCode = 0;
            // Summing makes the hash independent of iteration order, so equal sets of different
            // classes hash alike; null counts as 0 and int overflow just wraps.
            for (Iterator iterator = collection.iterator(); iterator.hasNext(); hashCode += collectionHash) {
                Object next = iterator.next();
                if (next != null) {
                    collectionHash = next.hashCode();
                } else {
                    collectionHash = 0;
                }
            }
            return hashCode;
        }
    }
}
