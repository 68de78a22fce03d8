/*
 * Records, for each file passed in, the byte length of its zip entry name and the file's size, so
 * TombstoneHub can compute the archive length before writing it.
 */
package unnamed;

import java.io.File;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

public final class SizeCollector extends Lambda implements Function3 {
    public final List list;

    public SizeCollector(List<ZipSizes.Entry> list) {
        super(3);
        this.list = list;
    }

    @Override
    public Object invoke(Object o, Object o2, Object o3) {
        collectEntrySize((String) o, (String) o2, (File) o3);
        return Unit.INSTANCE;
    }

    public final void collectEntrySize(String name, String extension, File file) {
        // The name is measured in encoded bytes, not characters, e.g. "log.txt" gives 7 when each
        // character encodes to one byte.
        byte[] entryNameBytes = (name + "." + extension).getBytes(ob0.b);
        int nameLength = entryNameBytes.length;
        // File.length() returns 0 for a missing file, so such a file is recorded with size 0.
        list.add(new ZipSizes.Entry(nameLength, file.length()));
    }
}
