/*
 * Checks whether bytes decode, through a caller-supplied UTF-8 decoder, to printable text, where
 * control characters other than whitespace count as invalid. Each byte is pushed into the same
 * decoder in order, and a byte that yields no code point yet counts as valid.
 */
package ai.belmetor.library.networkinterception.util;

import ai.belmetor.library.networkinterception.delegate.Utf8Decoder;

/** Utility object for checking validity of bytes. */
public abstract class ByteValidityChecker {
    public static /* synthetic */ boolean allBytesValid$default(
            Utf8Decoder utf8Decoder,
            byte[] bytes,
            int startIndex,
            int length,
            int mask,
            Object marker) {
        // Mask bit 2 sets the start to 0 and bit 4 sets the length to the whole array, so for
        // example mask 6 checks every byte.
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        if ((mask & 4) != 0) {
            length = bytes.length;
        }
        return allBytesValid(utf8Decoder, bytes, startIndex, length);
    }

    private static final boolean checkByte(Utf8Decoder emit, byte byteValue) {
        boolean notPrintable;
        emit.decode(byteValue);
        Integer codePoint = emit.getCodePoint();
        if (codePoint != null) {
            int value = codePoint.intValue();
            notPrintable = !isPrintable(value);
        } else {
            notPrintable = false;
        }
        return !notPrintable;
    }

    public static final boolean allBytesValid(Utf8Decoder decoder, byte[] bytes, int startIndex, int length) {
        Boolean invalidResult;
        int endIndex = startIndex + length;
        // Stops at the first invalid byte and returns false, while a zero length checks nothing
        // and returns true.
        for (int i = startIndex; i < endIndex; i++) {
            boolean checkByte = checkByte(decoder, bytes[i]);
            if (checkByte) {
                invalidResult = null;
            } else {
                invalidResult = false;
            }
            if (invalidResult != null) {
                return invalidResult.booleanValue();
            }
        }
        return true;
    }

    public static final boolean isByteValid(Utf8Decoder decoder, byte byteValue) {
        return checkByte(decoder, byteValue);
    }

    public static final boolean isPrintable(int codePoint) {
        // Tab (9) is a control character but also whitespace, so it passes, while NUL (0) fails.
        return !Character.isISOControl(codePoint) || Character.isWhitespace(codePoint);
    }
}
