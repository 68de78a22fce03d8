/*
 * Exposes the instance returned by DefaultInstance.Companion.get() through a static method.
 */
package unnamed;

public abstract class DefaultAccessor {
    public static final DefaultInstance getDefaultInstance() {
        return DefaultInstance.Companion.get();
    }
}
