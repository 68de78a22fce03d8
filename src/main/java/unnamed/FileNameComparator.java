package unnamed;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders files by name only, compared as strings, so "10" sorts before "9".
 */
public final class FileNameComparator implements Comparator<File> {
	@Override
	public int compare(File file, File file2) {
		// File.getName never returns null, so only the names decide the order.
		return ComparisonsKt.compareValues(file.getName(), file2.getName());
	}
}
