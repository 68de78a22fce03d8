/*
 * Holds a lookup table read from a ByteBuffer and turns characters and code points into values
 * computed from its data array. The constructor reads a signature, the option bits and two lengths
 * in that order, checks the header, then hands the rest of the buffer to the subclass's parseData.
 * BMP lookups go through getIndexedValue. Lead surrogates use the index at 320, and supplementary
 * code points are left to the subclass's getSupplementaryValue.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class CompactTrie {
   public char[] data;
   public int indexLength;
   public int dataLength;
   public int options;
   public boolean latin1Linear;
   public ValueMapper mapper;

   public CompactTrie(ByteBuffer bytes, ValueMapper mapper) {
      int signature = bytes.getInt();
      this.options = bytes.getInt();
      if (!this.isValidHeader(signature)) {
         FailureUtilsKt.fail("ICU data file error: Trie header authentication failed, please check if you have the most updated ICU data file");
         // If fail returns, throw null raises a NullPointerException, so construction never
         // continues past a bad header.
         throw null;
      } else {
         if (mapper != null) {
            this.mapper = mapper;
         } else {
            // A null mapper is replaced by IdentityMapper, so mapper is never null after
            // construction.
            this.mapper = new IdentityMapper();
         }

         this.latin1Linear = (this.options & 512) != 0;
         this.indexLength = bytes.getInt();
         this.dataLength = bytes.getInt();
         this.parseData(bytes);
      }
   }

   // 'Trie' signature with the expected option bits.
   public final boolean isValidHeader(int signature) {
      // Only the fixed signature is accepted, with the low 4 option bits equal to 5 and bits 4 to
      // 7 equal to 2; options 0x25 pass both checks.
      return signature == 1416784229 && (this.options & 15) == 5 && (this.options >> 4 & 15) == 2;
   }

   public final boolean hasShortValues() {
      return (this.options & 256) == 0;
   }

   public abstract void parseData(ByteBuffer data);

   public final int getIndexedValue(int offset, char charCode) {
      // Splits the char into a block index (its top 11 bits) and a position within a 32-entry
      // block. For 65, this gives data[offset + 2] shifted left by 2, plus 1.
      return (this.data[offset + (charCode >> 5)] << 2) + (charCode & 31);
   }

   public final int getLeadSurrogateValue(char charCode) {
      // Only 55296 to 56319 use the index at offset 320, and every other char uses offset 0.
      if (charCode >= 55296 && charCode <= 56319) {
         return this.getIndexedValue(320, charCode);
      } else {
         return this.getIndexedValue(0, charCode);
      }
   }

   public final int getBmpValue(char charCode) {
      return this.getIndexedValue(0, charCode);
   }

   public abstract int getSupplementaryValue(char lead, char trail);

   public final int getCodePointValue(int codePoint) {
      if (codePoint < 0) {
         return -1;
      } else if (codePoint < 55296) {
         return this.getIndexedValue(0, (char)codePoint);
      } else if (codePoint < 65536) {
         return this.getLeadSurrogateValue((char)codePoint);
      } else {
         // Above 65535 the low 10 bits become the trail argument, e.g. 128512 & 1023 = 512. Values
         // beyond 1114111 give -1, as negatives do.
         return codePoint <= 1114111 ? this.getSupplementaryValue(CodePointUtil.g(codePoint), (char)(codePoint & 1023)) : -1;
      }
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof CompactTrie)) {
         return false;
      } else {
         CompactTrie other = (CompactTrie)o;
         // indexLength and mapper are not compared.
         return this.latin1Linear == other.latin1Linear && this.options == other.options && this.dataLength == other.dataLength && Arrays.equals(this.data, other.data);
      }
   }

   public static class IdentityMapper implements ValueMapper {
      public IdentityMapper() {
      }

      @Override
      public int map(int original) {
         return original;
      }
   }

   public interface ValueMapper {
      int map(int value);
   }
}
