package ai.belmetor.library.networkinterception.delegate.validate;

/**
 * Builds the text logged in place of a body that exceeds the allowed body size.
 */
public abstract class BodyTextConverter {

    private BodyTextConverter() {
    }

    public static String sizeLimitMessage(long maxBytes) {
        return "The body was not logged because it exceeds the maximum size of " + maxBytes + " bytes";
    }
}
