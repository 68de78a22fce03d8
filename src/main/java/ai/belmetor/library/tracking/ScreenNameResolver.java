/*
 * Turns the screen info a subclass picks in resolveInfo into its full name, giving "NA" when the
 * info or its name is null.
 */
package ai.belmetor.library.tracking;

public abstract class ScreenNameResolver implements ScreenInfoProvider {
    @Override
    public final String resolveName(NodeContainer rootNode) {
        String fullName;
        ScreenInfo info = resolveInfo(rootNode);
        return (info == null || (fullName = info.getFullName()) == null) ? "NA" : fullName;
    }

    public abstract ScreenInfo resolveInfo(NodeContainer rootNode);
}
