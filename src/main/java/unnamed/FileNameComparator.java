package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator<File> {
	@Override
	public int compare(File file, File file2) {
		// File.getName never returns null, so only the names decide the order.
		return Comparisons.compareNullable(file.getName(), file2.getName());
	}
}
