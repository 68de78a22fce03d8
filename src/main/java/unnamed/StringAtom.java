/*
 * Box holding one string; read takes a size from the buffer first and then reads a string of that
 * size, and getType returns a fixed constant.
 */
package unnamed;

public final class StringAtom implements TypedBox {
    public final String text;

    public StringAtom(String text) {
        this.text = text;
    }

    public static StringAtom read(ParsableByteArray buffer) {
        return new StringAtom(buffer.readString(buffer.readSize()));
    }

    @Override
    public int getType() {
        return 1852994675;
    }
}
