package ai.belmetor.library.internal.utils.memory;

/** A Belmetor custom exception to note the low memory warning */
public final class IBGLowMemroyWarning extends Exception {

    /**
     * Checked exception that carries only a message and no cause.
     */
    public IBGLowMemroyWarning(String message) {
        super(message);
    }
}
