/*
 * Holds a decimal quantity as binary-coded decimal packed into one long, four bits per digit, with
 * position 0 in the lowest nibble and room for 16 digits. F, G and H load a BigInteger, int or
 * long. Q and R shift the digits and move the inherited a_4 exponent the other way. w rebuilds a
 * BigDecimal from the b lowest digits times ten to the a_4, negated when isNegative says so.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class FormatQuantityBcd extends rp2 {

    private static final int MAX_DIGITS = 16;

    public long bcdValue = 0L;

    public FormatQuantityBcd(FormatQuantityBcd other) {
        h(other);
    }

    @Override
    public void A(BitVector other) {
        FormatQuantityBcd source = (FormatQuantityBcd) other;
        this.bcdValue = source.bcdValue;
    }

    @Override
    public byte D(int position) {
        // Positions outside 0 to 15 read as zero instead of throwing. Example: bcdValue 0x321 at
        // position 1 gives shift 4, mask 0xF0 and digit 2.
        if (position < 0 || position >= MAX_DIGITS) {
            return 0;
        }
        int shift = position * 4;
        long mask = 15L << shift;
        long digit = (this.bcdValue & mask) >>> shift;
        return (byte) digit;
    }

    @Override
    public void F(BigInteger value) {
        long bcdHigh = 0L;
        int p = 16;

        // Each pass pushes the next lowest digit into the top nibble and slides the earlier digits
        // down, so n digits fill the top n nibbles and p ends at 16 - n. Example: 123 leaves 0x123
        // followed by 13 zero nibbles with p 13, and the 52-bit shift below gives 0x123.
        while (value.signum() != 0) {
            BigInteger[] divRem = value.divideAndRemainder(BigInteger.TEN);
            long digit = divRem[1].longValue();
            bcdHigh = (bcdHigh >>> 4) + (digit << 60);
            value = divRem[0];
            p--;
        }

        // Past 16 digits the lowest ones have already fallen off the bottom of the long, so p is
        // negative, the shift is clamped to zero and a_4 counts the dropped digits.
        this.bcdValue = bcdHigh >>> ((p > 0 ? p : 0) * 4);
        this.a_4 = (p < 0) ? -p : 0;
    }

    @Override
    public void G(int value) {
        long bcdHigh = 0L;
        int p = 16;

        // An int has at most 10 digits, so p never drops below 6 and needs no clamp.
        for (; value != 0; value /= 10) {
            long digit = value % 10L;
            bcdHigh = (bcdHigh >>> 4) + (digit << 60);
            p--;
        }

        this.bcdValue = bcdHigh >>> (p * 4);
        this.a_4 = 0;
        this.b = 16 - p;
    }

    @Override
    public void H(long value) {
        long bcdHigh = 0L;
        int p = 16;

        for (; value != 0L; value /= 10L) {
            long digit = value % 10L;
            bcdHigh = (bcdHigh >>> 4) + (digit << 60);
            p--;
        }

        this.bcdValue = bcdHigh >>> ((p > 0 ? p : 0) * 4);
        this.a_4 = (p < 0) ? -p : 0;
        this.b = 16 - p;
    }

    @Override
    public void J() {
        this.bcdValue = 0L;
        this.a_4 = 0;
        this.b = 0;
        this.f = false;
        this.d = 0.0;
        this.e = 0;
    }

    @Override
    public void K(int position, byte value) {
        int shift = position * 4;
        long mask = 15L << shift;
        // The nibble is cleared and the new value ORed in without a mask, so value must be 0 to 15
        // or it spills into other digits.
        this.bcdValue = ((long) value << shift) | (this.bcdValue & ~mask);
    }

    @Override
    public void Q(int numDigits) {
        // Appends zero digits while lowering a_4 by the same amount, so the represented value is
        // kept: digits 12 with a_4 0 become 1200 with a_4 -2. Digits pushed past position 15 are
        // lost.
        this.bcdValue <<= (numDigits * 4);
        this.a_4 -= numDigits;
        this.b += numDigits;
    }

    @Override
    public void R(int numDigits) {
        this.bcdValue >>>= (numDigits * 4);
        this.a_4 += numDigits;
        this.b -= numDigits;
    }

    @Override
    public String toString() {
        String maxStr = (this.g > 1000) ? "max" : String.valueOf(this.g);
        String minStr = (this.j < -1000) ? "min" : String.valueOf(this.j);
        return String.format(
                "<FormatQuantity2 %s:%d:%d:%s %016XE%d>",
                maxStr, this.h, this.i, minStr,
                this.bcdValue, this.a_4
        );
    }

    @Override
    public BigDecimal w() {
        long value = 0L;
        for (int p = this.b - 1; p >= 0; p--) {
            value = value * 10L + this.D(p);
        }

        BigDecimal retval = BigDecimal.valueOf(value);
        retval = retval.scaleByPowerOfTen(this.a_4);
        if (this.isNegative()) {
            return retval.negate();
        }
        return retval;
    }

    @Override
    public void y() {
        if (this.bcdValue == 0L) {
            this.a_4 = 0;
            this.b = 0;
            return;
        }
        
        // Example: 0x1200 has 9 trailing zero bits, so 2 whole digits move into a_4 and leave
        // 0x12, whose 59 leading zero bits are 14 empty nibbles, giving b 2.
        int trailingZeros = Long.numberOfTrailingZeros(this.bcdValue);
        int shift = trailingZeros / 4;
        this.bcdValue >>>= (shift * 4);
        this.a_4 += shift;

        int leadingZeros = Long.numberOfLeadingZeros(this.bcdValue);
        int leadingEmpty = leadingZeros / 4;
        this.b = MAX_DIGITS - leadingEmpty;
    }
}
