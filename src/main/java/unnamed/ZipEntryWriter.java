/*
 * Writes a file into a ZipOutputStream as one stored, uncompressed entry named name.extension,
 * with size and CRC set before the data. TombstoneHub uses it in the second pass over the rings,
 * after SizeCollector has measured the entries.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.io.CloseableKt;

public final class ZipEntryWriter extends Lambda implements Function3 {
    public final ZipOutputStream zipStream;

    public ZipEntryWriter(ZipOutputStream zipOutputStream) {
        super(3);
        this.zipStream = zipOutputStream;
    }

    @Override
    public Object invoke(Object object, Object object2, Object object3) {
        this.writeZipEntry((String) object, (String) object2, (File) object3);
        return Unit.INSTANCE;
    }

    public final void writeZipEntry(String name, String extension, File file) {
        try {
            long length = file.length();
            // STORED entries need size, compressed size and CRC before putNextEntry, so the file
            // is read once here for the CRC and again below for its data.
            long crc = Crc32Calculator.calculate(file);
            // stored uncompressed with a fixed timestamp
            ZipEntry entry = new ZipEntry(name + "." + extension);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(length);
            // Compressed size equals size because nothing is compressed.
            entry.setCompressedSize(length);
            entry.setCrc(crc);
            // With this constant, identical files produce identical entry bytes on every run.
            entry.setTime(318211200000L);
            zipStream.putNextEntry(entry);
            FileInputStream input = new FileInputStream(file);
            try {
                n30.b(input, zipStream, 0, 2, null);
            } catch (Throwable e) {
                // If copying throws, the input is closed and the error rethrown before closeEntry,
                // leaving the entry open.
                CloseableKt.closeFinally(input, e);
                throw e;
            }
            CloseableKt.closeFinally(input, null);
            // For STORED entries ZipOutputStream checks the bytes written against the declared
            // size and CRC here and throws ZipException on a mismatch, e.g. when the file grew
            // after length() was read.
            zipStream.closeEntry();
        } catch (Throwable thrown) {
            // Checked IOExceptions leave invoke unwrapped, because Function3.invoke declares none.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
