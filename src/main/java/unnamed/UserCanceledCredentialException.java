/*
 * Credential exception carrying the Android user-canceled type string and the given message, with
 * an empty Kotlin-style companion object.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Thrown when a credential request was canceled by the user.
 */
public final class UserCanceledCredentialException extends CredentialException2 {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public UserCanceledCredentialException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_USER_CANCELED", message);
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * The marker parameter is unused; this just delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
