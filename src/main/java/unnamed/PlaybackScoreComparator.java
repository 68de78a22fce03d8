/*
 * Orders elements by their bounds: larger right edge first, then smaller top, then smaller bottom,
 * then larger left edge. The singleton INSTANCE serves the raw Comparator interface.
 */
package unnamed;

import java.util.Comparator;

public final class PlaybackScoreComparator implements Comparator {
    public static final PlaybackScoreComparator INSTANCE = new PlaybackScoreComparator();

    public int compareBounds(BoundedElement first, BoundedElement second) {
        Bounds l = first.getBounds();
        Bounds l2 = second.getBounds();

        // The arguments are swapped here and in the last step, so right and left sort descending.
        // For example, an element with right 10 sorts before one with right 5.
        int compare = Float.compare(l2.getRight(), l.getRight());
        if (compare != 0) {
            return compare;
        }

        int compare2 = Float.compare(l.getTop(), l2.getTop());
        if (compare2 != 0) {
            return compare2;
        }

        int compare3 = Float.compare(l.getBottom(), l2.getBottom());
        if (compare3 != 0) {
            return compare3;
        }

        return Float.compare(l2.getLeft(), l.getLeft());
    }

    @Override
    public int compare(Object first, Object second) {
        return compareBounds((BoundedElement) first, (BoundedElement) second);
    }
}
