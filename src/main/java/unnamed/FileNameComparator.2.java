package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Compares by name as strings, so "10" sorts before "9".
 */
public final class FileNameComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return ComparisonUtils.compareNullable(((File) obj).getName(), ((File) obj2).getName());
    }
}
