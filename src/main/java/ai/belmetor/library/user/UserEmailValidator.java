/*
 * Decides whether a string can be used as a user email. Null or blank input is logged as an error
 * and rejected. Otherwise the trimmed text must fully match the email pattern from
 * ValidationPatterns, and a mismatch is logged as a warning.
 */
package ai.belmetor.library.user;

import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.text.StringsKt;


public final class UserEmailValidator implements UserIdentifierValidator {

    public static final String TAG = "BELMETOR-Core";

    private final boolean isEmailEmpty(String email) {
        boolean emailIsEmpty;
        if (email != null && !StringsKt.isBlank(email)) {
            emailIsEmpty = false;
        } else {
            emailIsEmpty = true;
        }

        if (emailIsEmpty) {
            BelmetorSDKLogger.e(TAG, "Empty email, Can't identify user");
            return true;
        } else {
            return false;
        }
    }

    private final boolean isValidEmail(String email) {
        Pattern pattern = ValidationPatterns.INSTANCE.getEmailPattern();
        boolean matches;
        if (pattern != null) {
            // matches() is applied to the trimmed string, so the whole text must fit the pattern
            // and surrounding spaces alone never cause a rejection.
            Matcher matcher = pattern.matcher(StringsKt.trim(email).toString());
            if (matcher != null) {
                matches = matcher.matches();
            } else {
                matches = false;
            }
        } else {
            // A missing pattern rejects every email.
            matches = false;
        }

        if (!matches) {
            BelmetorSDKLogger.w(TAG, "Invalid email passed to setIdentifiedUserEmail, ignoring.");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isValid(String email) {
        // An empty email is treated as absent
        if (isEmailEmpty(email)) {
            email = null;
        }

        // Null reaches this point either as input or after the blank check, and both cases end in
        // false without the invalid-email warning.
        if (email != null) {
            return isValidEmail(email);
        }
        return false;
    }
}
