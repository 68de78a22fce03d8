/*
 * Single-method interface mapping a ValueSource to an Object; DEFAULT's fallback comes from
 * DefaultAccessor.getDefaultInstance(), read once at class initialisation.
 */
package unnamed;

public interface Interceptor2 {
    public static final Companion DEFAULT = Companion.INSTANCE;

    Object apply(ValueSource source);

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        public final Interceptor2 getFallback() {
            return fallback;
        }

        public static final Interceptor2 fallback = DefaultAccessor.getDefaultInstance();
    }
}
