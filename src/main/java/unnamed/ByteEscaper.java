/*
 * Turns a byte sequence into C-style escaped text: named escapes for quotes, backslash and control
 * characters, printable ASCII as-is, and a three-digit octal escape for every other byte.
 * ByteString and String inputs are adapted to the small ByteSequence view, so the single loop in
 * escapeBytes does all the work.
 */
package unnamed;

/**
 * Escapes byte values as C-style string literal text.
 */
public abstract class ByteEscaper {

  public static String escapeByteString(final ByteString bytes) {
    return escapeBytes(
            new ByteSequence() {
              @Override
              public int size() {
                return bytes.size();
              }

              @Override
              public byte byteAt(int index) {
                return bytes.byteAt(index);
              }
            });
  }

  public interface ByteSequence {
    int size();

    byte byteAt(int index);
  }

  public static String escapeBytes(ByteSequence input) {
    // The capacity is the input length, the smallest possible output, since each byte yields at
    // least one character.
    StringBuilder builder = new StringBuilder(input.size());
    for (int i = 0; i < input.size(); i++) {
      byte b = input.byteAt(i);
      switch (b) {
        case '"':
          builder.append("\\\"");
          break;
        case '\'':
          builder.append("\\'");
          break;
        case '\\':
          builder.append("\\\\");
          break;
        // '\7' is the bell and '\13' (octal, decimal 11) the vertical tab, written as \a and \v.
        case '\7':
          builder.append("\\a");
          break;
        case '\b':
          builder.append("\\b");
          break;
        case '\f':
          builder.append("\\f");
          break;
        case '\n':
          builder.append("\\n");
          break;
        case '\r':
          builder.append("\\r");
          break;
        case '\t':
          builder.append("\\t");
          break;
        case '\13':
          builder.append("\\v");
          break;
        default:
          if (b >= 0x20 && b <= 0x7e) {
            // This is printable ASCII.
            builder.append((char) b);
          } else {
            // C-style octal escape.
            int b2 = b;
            // The byte is sign-extended to an int, yet each shift is masked, so the digits still
            // come from the low eight bits: byte 0xFF is -1 and gives 3, 7, 7, so "\377"; byte
            // 0x01 gives "\001".
            builder.append('\\');
            builder.append((char) ((b2 >>> 6 & 3) + '0'));
            builder.append((char) ((b2 >>> 3 & 7) + '0'));
            builder.append((char) ((b2 & 7) + '0'));
          }
      }
    }
    return builder.toString();
  }

  public static String escapeString(String value) {
    // The string is converted to bytes first, so any character outside printable ASCII comes out
    // as octal escapes of the bytes that ByteString.fromString produces.
    return escapeByteString(ByteString.fromString(value));
  }

}
