/*
 * Credential request whose type is always the Android password credential type, created directly
 * or through the shared FACTORY instance.
 */
package unnamed;

import android.os.Bundle;

public final class PasswordCredentialRequest extends CredentialRequest {
    public PasswordCredentialRequest(CredentialContext context, Bundle candidateQueryData) {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", candidateQueryData, context);
    }

    public static final class Factory2 {
        public Factory2() {
        }

        /**
         * Takes the bundle before the context, the reverse of the constructor, and turns any
         * exception from construction into a new CredentialException that does not carry the
         * original.
         */
        public final PasswordCredentialRequest create(Bundle candidateQueryData, CredentialContext context) throws CredentialException {
            try {
                return new PasswordCredentialRequest(context, candidateQueryData);
            } catch (Exception e) {
                throw new CredentialException();
            }
        }
    }

    public static final Factory2 FACTORY = new Factory2();
}
