/*
 * Decodes UTF-8 one byte at a time: decode returns true once no continuation bytes are pending.
 * After that, getCodePoint yields the finished code point, or null if the sequence was rejected. A
 * lead byte sets the expected length, its payload bits and the smallest value that length may
 * encode; each continuation byte then shifts in six more bits. Malformed bytes, overlong forms,
 * surrogates and values above U+10FFFF clear the state instead of producing a code point.
 */
package ai.belmetor.library.networkinterception.delegate;

import kotlin.jvm.internal.DefaultConstructorMarker;


/**
 * A UTF-8 decoder that processes bytes one at a time and maintains state between calls.
 */
public final class Utf8Decoder {

    public static final Companion Companion = new Companion(null);

    /**
     * Continuation bytes still expected; zero means the decoder is between sequences.
     */
    private int remaining;

    private Integer codePoint;

    /**
     * Lowest value allowed for the current sequence length, used to reject overlong encodings such
     * as C0 80, which would decode to 0.
     */
    private int minCodePoint;

    private int byteCount;

    private final boolean isOverlong(int i) {
        return i < this.minCodePoint;
    }

    public final void reset() {
        this.minCodePoint = 0;
        this.byteCount = 0;
        this.remaining = 0;
        this.codePoint = null;
    }

    public final Integer getCodePoint() {
        Integer num = this.codePoint;
        if (num == null || !isComplete()) {
            return null;
        }
        return num;
    }

    private final boolean isAboveMaxCodePoint(int i) {
        return i > 0x10FFFF;
    }

    private final void resetIfInvalid() {
        Number number;
        if (isComplete() && (number = this.codePoint) != null) {
            int value = ((Number) number).intValue();
            if (isAboveMaxCodePoint(value) || isSurrogate(value) || isOverlong(value)) {
                reset();
            }
        }
    }

    private final boolean isComplete() {
        return this.remaining == 0;
    }

    private final boolean isSurrogate(int i) {
        return 55296 <= i && i < 57344;
    }

    private final boolean consumeContinuation(int i) {
        Number number;
        this.remaining--;
        // Continuation bytes have the form 10xxxxxx. For example, C3 then A9 gives (3 << 6) | 0x29
        // = 233, which is at least the two-byte minimum of 128 and so is kept.
        if ((i & -64) == 128) {
            Integer num = this.codePoint;
            if (num != null) {
                int value = num.intValue();
                number = Integer.valueOf((value << 6) | (i & 63));
            } else {
                number = null;
            }
            this.codePoint = (Integer) number;
            resetIfInvalid();
        } else {
            // Any other byte abandons the sequence, so decode returns true while getCodePoint
            // returns null.
            reset();
        }
        return isComplete();
    }

    private final boolean startSequence(int i) {
        if ((i & (-128)) == 0) {
            this.byteCount = 1;
            this.remaining = 0;
            this.codePoint = Integer.valueOf(i & 127);
            this.minCodePoint = 0;
        } else if ((i & (-32)) == 192) {
            this.byteCount = 2;
            this.remaining = 1;
            this.codePoint = Integer.valueOf(i & 31);
            this.minCodePoint = 128;
        } else if ((i & (-16)) == 224) {
            this.byteCount = 3;
            this.remaining = 2;
            this.codePoint = Integer.valueOf(i & 15);
            this.minCodePoint = 2048;
        } else if ((i & (-8)) == 240) {
            this.byteCount = 4;
            this.remaining = 3;
            this.codePoint = Integer.valueOf(i & 7);
            this.minCodePoint = 65536;
        } else {
            reset();
        }
        return isComplete();
    }

    public final boolean decode(byte b) {
        int i = b & 255;
        if (isComplete()) {
            return startSequence(i);
        }
        return consumeContinuation(i);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
