package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

public abstract class ZipUtils
{
    private static final long INT_TO_LONG_MASK = 0xFFFFFFFFL;
    private static final int READ_BUFFER_SIZE = 1024 * 16;

    /**
     * Holder for central directory info from an end of central directory record.
     */
    public static class CentralDirectoryInfo
    {
        /**
         * The central directory start offset
         */
        public long cdOffset;
        /**
         * The central directory size in bytes
         */
        public long cdSize;
    }

    /**
     * Find end of central directory information in the zip file.
     *
     * @param randomAccessFile the input zip file
     * @return end of central directory information
     */
    public static CentralDirectoryInfo findEndOfCentralDirectory(RandomAccessFile randomAccessFile) throws IOException {
        final long fileLength = randomAccessFile.length();
        // This is the minimum end-of-central-directory record size. A file shorter than this
        // cannot hold one.
        final long eocdStartOffset = 22;
        final long cdiOffset =  fileLength - eocdStartOffset;

        if (cdiOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + randomAccessFile.length());
        }

        // The record may end with a comment of up to 65535 bytes, so the search reaches back that
        // far. Example: a 100-byte file gives a negative value, which is clamped to 0.
        final long scanOffset = fileLength - 22 - 65536;

        final long offsetRecord = scanOffset >= 0 ? scanOffset : 0;

        long eocdOffset = cdiOffset;
        // The signature is stored little-endian, while readInt reads big-endian, hence the byte
        // swap.
        final int eocdReverseSig = Integer.reverseBytes(0x06054b50);
        // Scans backward from the last position where a record could start, and takes the first
        // match.
        for (; eocdOffset >= offsetRecord; eocdOffset--) {
            randomAccessFile.seek(eocdOffset);
            if (randomAccessFile.readInt() == eocdReverseSig) {
                break;
            }
        }

        if (eocdOffset < offsetRecord) {
            throw new ZipException("End Of Central Directory signature not found");
        }
        // diskNumber
        randomAccessFile.skipBytes(2);
        // diskWithCentralDirectoryStart
        randomAccessFile.skipBytes(2);
        // numEntriesOnThisDisk
        randomAccessFile.skipBytes(2);
        // numEntries
        randomAccessFile.skipBytes(2);

        // The stream now sits past the signature and the four skipped 2-byte counts. Size comes
        // before offset. The mask keeps both unsigned, so a raw -1 becomes 4294967295.
        final CentralDirectoryInfo resultCdDirInfo = new CentralDirectoryInfo();
        resultCdDirInfo.cdSize = Integer.reverseBytes(randomAccessFile.readInt()) & INT_TO_LONG_MASK;
        // Offset of Directory data (loffset)
        resultCdDirInfo.cdOffset = Integer.reverseBytes(randomAccessFile.readInt()) & INT_TO_LONG_MASK;

        return resultCdDirInfo;
    }

    /**
     * Read the whole central directory and compute its CRC value.
     *
     * @param randomAccessFile - a zip file used to read local file headers
     * @return central directory CRC value as an unsigned int
     */
    public static long computeCrc32(RandomAccessFile randomAccessFile, CentralDirectoryInfo centralDirectoryInfo) throws IOException {
        long remaining = centralDirectoryInfo.cdSize;
        randomAccessFile.seek(centralDirectoryInfo.cdOffset);

        final CRC32 crc32 = new CRC32();

        // A zero cdSize reads zero bytes and breaks at once, giving the CRC of no data.
        int numBytes = (int) Math.min(READ_BUFFER_SIZE, remaining);
        final byte[] readBuffer = new byte[READ_BUFFER_SIZE];
        int read = randomAccessFile.read(readBuffer, 0, numBytes);

        // The loop also ends at end of file, so a truncated directory yields the CRC of the bytes
        // actually read.
        while (read != -1) {
            crc32.update(readBuffer, 0, read);
            remaining -= read;
            if (remaining == 0) {
                break;
            }

            numBytes = (int) Math.min(READ_BUFFER_SIZE, remaining);
            read = randomAccessFile.read(readBuffer, 0, numBytes);
        }

        return crc32.getValue();
    }

    /**
     * Computes the CRC32 of the central directory of the given zip file.
     * Any exception is rethrown unchanged.
     *
     * @param zipFile ZIP file to compute CRC32.
     * @return computed CRC32 value of central directory
     */
    public static long computeZipCrc(File zipFile) {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(zipFile, "r");
            try {
                final CentralDirectoryInfo centralDirectoryInfo = findEndOfCentralDirectory(randomAccessFile);
                // close in finally runs whether or not the lookup or the CRC step throws.
                return computeCrc32(randomAccessFile, centralDirectoryInfo);
            } finally {
                randomAccessFile.close();
            }
        } catch (Throwable t) {
            // A checked IOException escapes unchanged without a throws clause, because the cast in
            // rethrowUnchecked is erased.
            throw rethrowUnchecked(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
