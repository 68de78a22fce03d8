/*
 * Read-only list over an enum array that relies on element i having ordinal i. Membership and
 * index lookups use an enum's ordinal directly as the array index and then compare by identity, so
 * each check takes constant time instead of a scan.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import java.io.Serializable;

public final class ImmutableEnumList extends AbstractListBase implements EnumEntries, Serializable {
    public final Enum[] elements;

    public ImmutableEnumList(Enum[] enumArr) {
        super();
        // Fails fast with a NullPointerException on a null array.
        enumArr.getClass();
        this.elements = enumArr;
    }

    @Override
    public int getSize() {
        return this.elements.length;
    }

    @Override
    public final boolean contains(Object obj) {
        // Non-enum arguments, including null, yield false without a cast.
        if (!(obj instanceof Enum)) {
            return false;
        }
        return containsEnum((Enum) obj);
    }

    // The elements are stored by ordinal, so a lookup by ordinal is enough.
    public boolean containsEnum(Enum enumR) {
        enumR.getClass();
        // getOrNull turns an ordinal past the end into null, so for an ordinal of 5 in a
        // three-element array the result is false rather than an exception.
        return ((Enum) ArraysKt.getOrNull(this.elements, enumR.ordinal())) == enumR;
    }

    @Override
    public Enum get(int i) {
        AbstractListBase.checker.checkIndex(i, this.elements.length);
        return this.elements[i];
    }

    public int indexOfEnum(Enum enumR) {
        enumR.getClass();
        int ordinal = enumR.ordinal();
        // Identity check rejects a constant of another enum type that happens to share the
        // ordinal.
        if (((Enum) ArraysKt.getOrNull(this.elements, ordinal)) != enumR) {
            return -1;
        }
        return ordinal;
    }

    public int lastIndexOfEnum(Enum enumR) {
        enumR.getClass();
        // With each constant at its ordinal, the first and last index are the same.
        return indexOfEnum(enumR);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return indexOfEnum((Enum) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return lastIndexOfEnum((Enum) obj);
    }
}
