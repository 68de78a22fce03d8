/*
 * Static helpers around an e32 input that turn end-of-input into a false result or a short count
 * instead of an EOFException. The class also maps encoding numbers to bitrates and offers a state
 * check that throws the error built by xk5.a.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public abstract class StreamReadUtil {
    // Returns Integer.MIN_VALUE + 1 for encodings without a known rate
    public static int getBitrateForProfile(int encoding) {
        switch (encoding) {
            case 5:
                return 80000;
            case 6:
                return 768000;
            case 7:
                return 192000;
            case 8:
                return 2250000;
            case 9:
                return 40000;
            case 10:
                return 100000;
            case 11:
                return 16000;
            case 12:
                return 7000;
            case 14:
                return 3062500;
            case 15:
                return 8000;
            case 16:
                return 256000;
            case 17:
                return 336000;
            case 18:
                return 768000;
            case 20:
                return 63750;
            case 30:
                return 2250000;
            default:
                return -2147483647;
        }
    }

    /**
     * Returns d's own result. An EOFException becomes false only when allowEndOfInput is set and
     * otherwise propagates; other IOExceptions always propagate.
     */
    public static boolean tryReadFully(
            e32 extractorInput,
            byte[] target,
            int offset,
            int length,
            boolean allowEndOfInput)
            throws IOException {
        try {
            return extractorInput.d(
                    target,
                    offset,
                    length,
                    allowEndOfInput);
        } catch (EOFException eofException) {
            if (allowEndOfInput) {
                return false;
            }
            throw eofException;
        }
    }

    public static int readUpTo(e32 extractorInput, byte[] target, int offset, int length) throws IOException {
        int totalRead = 0;
        // Keeps calling j for the remaining bytes until length bytes are in or j returns -1.
        // Example: length 10 with reads of 4 and then -1 returns 4, so callers must compare the
        // result with length.
        while (totalRead < length) {
            int read = extractorInput.j(
                    target,
                    offset + totalRead,
                    length - totalRead);
            if (read == -1) {
                break;
            }
            totalRead += read;
        }
        return totalRead;
    }

    public static boolean tryReadFullyBytes(
            e32 input,
            byte[] target,
            int off,
            int len)
            throws IOException {
        // An EOFException from readFully becomes false; any other IOException propagates.
        try {
            input.readFully(target, off, len);
            return true;
        } catch (EOFException eofException) {
            return false;
        }
    }

    public static boolean trySkipFully(
            e32 extractorInput,
            int length)
            throws IOException {
        // The same conversion for skipping: an EOFException from k yields false, and any other
        // IOException propagates.
        try {
            extractorInput.k(length);
            return true;
        } catch (EOFException eofException) {
            return false;
        }
    }

    public static void checkState(boolean flag, String message) {
        if (!flag) {
            // rethrowUnchecked always throws, so the outer throw is never reached; it only lets
            // the compiler see that this branch ends.
            throw StreamReadUtil.<RuntimeException>rethrowUnchecked(xk5.a(message, (Throwable) null));
        }
    }

    // Throws the parse error without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the throwable leaves
        // unchanged whether or not it is a checked exception.
        throw (T) thrown;
    }
}
