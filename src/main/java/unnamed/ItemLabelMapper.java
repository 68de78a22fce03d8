/*
 * Kotlin function object that maps an EnvelopeItem to its label. The untyped invoke casts its
 * argument and delegates, and INSTANCE is a shared instance.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ItemLabelMapper extends Lambda implements Function1 {
    public static final ItemLabelMapper INSTANCE = new ItemLabelMapper();

    public ItemLabelMapper() {
        // Declares an arity of one argument to the Kotlin runtime.
        super(1);
    }

    public final CharSequence invoke(EnvelopeItem ref) {
        return ref.getLabel();
    }

    @Override
    public Object invoke(Object o) {
        return invoke((EnvelopeItem) o);
    }
}
