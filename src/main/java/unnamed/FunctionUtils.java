/*
 * Supplies one shared identity function and one shared equality function and uses them to wrap
 * value collectors in ValueProvider1. Because both functions are single static instances, the
 * reference checks in wrap recognize a wrapper that was already built with them and return it
 * instead of wrapping again.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public abstract class FunctionUtils {

    public static final Function1 IDENTITY_FUNCTION = x -> identity(x);
    public static final Function2 EQUALS_COMPARATOR = (a, b) -> areEqual(a, b);

    public static final boolean areEqual(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    public static final Object identity(Object x) {
        return x;
    }

    public static final ValueCollector provider(ValueCollector valueProvider) {
        ValueCollector wrappedProducer;
        // A ValueProvider2 is returned unchanged. Any other collector is wrapped with the identity
        // mapping and the equality function.
        if (valueProvider instanceof ValueProvider2) {
            wrappedProducer = valueProvider;
        } else {
            wrappedProducer = wrap(valueProvider, IDENTITY_FUNCTION, EQUALS_COMPARATOR);
        }

        return wrappedProducer;
    }

    // Reuses an existing wrapper when it already uses the same mapping and comparison
    public static final ValueCollector wrap(ValueCollector provider, Function1 wrapper, Function2 comparator) {
        if (provider instanceof ValueProvider1) {
            ValueProvider1 existing = (ValueProvider1) provider;
            // The comparison is by reference, so an equivalent but distinct lambda produces a new
            // wrapper.
            if (existing.b == wrapper && existing.c == comparator) {
                return provider;
            }
        }

        return new ValueProvider1(provider, wrapper, comparator);
    }
}
