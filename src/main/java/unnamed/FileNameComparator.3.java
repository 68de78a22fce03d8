package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name only, using ComparatorUtils.compareNullable on the two names.
 */
public final class FileNameComparator implements Comparator<File> {
    @Override
    public final int compare(File a, File b) {
        return ComparatorUtils.compareNullable(a.getName(), b.getName());
    }
}
