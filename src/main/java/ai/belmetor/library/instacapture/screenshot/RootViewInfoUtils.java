package ai.belmetor.library.instacapture.screenshot;

/** Reads the window facts of a root view. */
public final class RootViewInfoUtils {
    private RootViewInfoUtils() {}

    /** The window type, e.g. WindowManager.LayoutParams.TYPE_BASE_APPLICATION (1) for the activity's own window. */
    public static int getType(RootViewInfo info) {
        return info.getLayoutParams().type;
    }
}
