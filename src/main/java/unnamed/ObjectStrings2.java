/*
 * Builds a debug identity string made of a tag, '@' and the identity hash in lowercase hex,
 * zero-padded to at least 7 digits. The tag is the given one, or else the class's simple name.
 * Anonymous classes use the full name because their simple name is empty. For example, hash 255 on
 * class Foo gives "Foo@00000ff".
 */
package unnamed;

import java.util.Arrays;

public abstract class ObjectStrings2 {
    public static final String identityString(Object obj, String optionalTag) {
        String tag;
        if (optionalTag == null) {
            if (obj.getClass().isAnonymousClass()) {
                tag = obj.getClass().getName();
            } else {
                tag = obj.getClass().getSimpleName();
            }
        } else {
            tag = optionalTag;
        }
        StringBuilder sb = new StringBuilder(tag).append('@');
        StringStatics statics = StringStatics.INSTANCE;
        String format = String.format("%07x", Arrays.copyOf(new Object[]{Integer.valueOf(System.identityHashCode(obj))}, 1));
        return sb.append(format).toString();
    }
}
