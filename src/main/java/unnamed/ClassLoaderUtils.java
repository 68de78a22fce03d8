/*
 * Reports whether a class loader is usable by delegating to ClassLoaderCheck.isUsable.
 */
package unnamed;

public abstract class ClassLoaderUtils {

    public static boolean isValid(ClassLoader classLoader) {
        return ClassLoaderCheck.isUsable(classLoader);
    }
}
