/*
 * Credential exception whose type is fixed to the platform's unknown-type string, with only the
 * message supplied by the caller; its Companion holds no members.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UnknownCredentialException extends CredentialException2 {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public UnknownCredentialException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_UNKNOWN", message);
    }
}
