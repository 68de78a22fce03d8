package ai.belmetor.library.user;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns that user identifiers are checked against.
 */
public final class ValidationPatterns {
    public static final ValidationPatterns INSTANCE = new ValidationPatterns();

    private ValidationPatterns() {
    }

    /**
     * The platform's email address pattern.
     */
    public Pattern getEmailPattern() {
        return Patterns.EMAIL_ADDRESS;
    }
}
