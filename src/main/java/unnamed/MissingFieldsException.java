/*
 * Carries the names of fields a decode found missing, with a message built from those names and a
 * serial name unless a message is given directly.
 */
package unnamed;

import java.util.List;

/**
 * Exception thrown when one or more required fields are missing.
 */
public final class MissingFieldsException extends DecodingException {
    public final List<String> missingFields;

    public MissingFieldsException(List<String> missingFields, String message, Throwable cause) {
        super(message, cause);
        this.missingFields = missingFields;
    }

    public MissingFieldsException(List<String> missingFields, String serialName) {
        // With one name the message quotes it, e.g. ["id"] and "User" gives Field 'id' is required
        // for type with serial name 'User'. Any other count, including an empty list, uses the
        // list's toString in the plural form. A null list throws at size().
        this(
                missingFields,
                missingFields.size() == 1
                        ? "Field '" + missingFields.get(0) + "' is required for type with serial name '" + serialName + "', but it was missing"
                        : "Fields " + missingFields + " are required for type with serial name '" + serialName + "', but they were missing",
                null
        );
    }

    /**
     * Returns the names of missing fields
     */
    public final List<String> getMissingFields() {
        return this.missingFields;
    }
}
