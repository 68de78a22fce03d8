/*
 * Picks the reported body text: a size-limit message once the capture limit is reached, the
 * captured text if it is plain text, and null otherwise.
 */
package ai.belmetor.library.networkinterception.delegate.extract;

import ai.belmetor.library.networkinterception.delegate.validate.BodyTextConverter;

public abstract class BodyStrings {
    public static final String toBodyString(BodyCaptureStream stream) {
        if (stream.isLimitReached()) {
            return BodyTextConverter.sizeLimitMessage(stream.getMaxBytes());
        }
        if (stream.isPlainText()) {
            return stream.toString();
        }
        return null;
    }
}
