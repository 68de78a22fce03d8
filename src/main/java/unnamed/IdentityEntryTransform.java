/*
 * Singleton one-argument Kotlin function that returns its EntryValue argument unchanged. Because
 * invoke casts first, a non-null argument that is not an EntryValue throws ClassCastException.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class IdentityEntryTransform extends ArityFunction implements Function1 {
    public static final IdentityEntryTransform INSTANCE = new IdentityEntryTransform();

    public IdentityEntryTransform() {
        super(1);
    }

    public final EntryValue passThrough(EntryValue entry) {
        return entry;
    }

    @Override
    public Object invoke(Object entry) {
        return passThrough((EntryValue) entry);
    }
}
