package ai.belmetor.library.user;

/**
 * Checks a user identifier (an id or an email) before the SDK stores it.
 */
public interface UserIdentifierValidator {
    boolean isValid(String identifier);
}
