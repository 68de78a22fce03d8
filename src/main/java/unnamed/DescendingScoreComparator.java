package unnamed;

import java.util.Comparator;

public final class DescendingScoreComparator implements Comparator<ScoredItem> {
    @Override // java.util.Comparator
    public final int compare(ScoredItem yt, ScoredItem yt2) {
        // Arguments are swapped so higher scores sort first; compareNullable handles nulls.
        return ComparatorUtils.compareNullable(yt2.getScore(), yt.getScore());
    }
}
