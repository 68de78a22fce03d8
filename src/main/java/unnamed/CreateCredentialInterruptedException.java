/*
 * Credential-creation error tagged with the platform's interrupted type string, so callers can
 * tell it apart from other creation failures; the message may be any CharSequence.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CreateCredentialInterruptedException extends CreateCredentialException {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public CreateCredentialInterruptedException(CharSequence charSequence) {
        super("android.credentials.CreateCredentialException.TYPE_INTERRUPTED", charSequence);
    }
}
