package ai.belmetor.library.util.debug;

/** Tells whether the app runs in the SDK's debug mode. */
public interface DebugUtils {
    boolean isInDebugMode();
}
