/*
 * Compares scored items by passing the second item's score first and the first item's second,
 * which reverses the helper's order.
 */
package unnamed;

import java.util.Comparator;
import kotlin.jvm.functions.Function1;

public final class DescendingScoreComparator implements Comparator<ScoredItem> {
    @Override // java.util.Comparator
    public final int compare(ScoredItem yt, ScoredItem Function1) {
        return ComparatorUtils.compareNullable(Function1.getScore(), yt.getScore());
    }
}
