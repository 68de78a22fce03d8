/*
 * Predicate helpers over a chain of Composite objects, where each element's child() leads to the
 * next.
 */
package ai.belmetor.library.common.composition;

import kotlin.jvm.functions.Function1;


public final class CompositeKtxKt {
    public static final boolean any(Composite<?> composite, Function1 predicate) {
        // Tests the starting object too, then follows child() links until nextChild yields null;
        // the first match returns true, and a null start returns false.
        for (Object current = composite; current != null; current = nextChild(current)) {
            boolean matches = ((Boolean) predicate.invoke(current)).booleanValue();
            Object validated = current;
            if (!matches) {
                validated = null;
            }
            if (validated != null) {
                return true;
            }
        }
        return false;
    }

    public static final Object nextChild(Object value) {
        if (value instanceof Composite) {
            return ((Composite<?>) value).child();
        }
        return null;
    }

    /**
     * A null value gives false without calling the predicate; otherwise the predicate's result is
     * returned.
     */
    public static final boolean validate(Object value, Function1 predicate) {
        if (value != null) {
            boolean matches = ((Boolean) predicate.invoke(value)).booleanValue();
            Object validated = value;
            if (!matches) {
                validated = null;
            }
            return validated != null;
        }
        return false;
    }
}
