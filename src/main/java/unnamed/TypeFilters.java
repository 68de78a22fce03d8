/*
 * Keeps only the items of a CharSequenceSequence that are instances of a given class, by passing a
 * Class.isInstance predicate to FlowUtils.filter; null items never match.
 */
package unnamed;

public abstract class TypeFilters extends SequenceFunctions {
    public static CharSequenceSequence filterByType(CharSequenceSequence charSequenceSequence, Class cls) {
        CharSequenceSequence filtered = FlowUtils.filter(charSequenceSequence, item -> isInstanceOf(cls, item));
        return filtered;
    }

    public static final boolean isInstanceOf(Class cls, Object obj) {
        return cls.isInstance(obj);
    }
}
