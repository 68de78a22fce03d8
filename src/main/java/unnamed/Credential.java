/*
 * Wraps a credential as a type string plus a Bundle of data, and turns such a pair into a concrete
 * subtype. The password type and the public-key type go to their own parsers. Any other type, or a
 * parse failure, yields a GenericCredential holding the raw pair.
 */
package unnamed;

import android.os.Bundle;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Credential {
    public static final CredentialFactory Companion = new CredentialFactory(null);
    private final String type;
    private final Bundle data;

    /**
     * Both arguments are null-checked by calling getClass, which throws NullPointerException on
     * null before any field is set.
     */
    public Credential(String type, Bundle data) {
        type.getClass();
        data.getClass();
        this.type = type;
        this.data = data;
    }

    public final Bundle getData() {
        return data;
    }

    public final String getType() {
        return type;
    }

    public static final class CredentialFactory {
        public CredentialFactory() {
        }

        public /* synthetic */ CredentialFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final Credential createCredential(String type, Bundle data) {
            type.getClass();
            data.getClass();
            try {
                if (Intrinsics.areEqual(type, "android.credentials.TYPE_PASSWORD_CREDENTIAL")) {
                    return PasswordCredentialType.Companion.createFrom(data);
                }
                if (Intrinsics.areEqual(type, "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL")) {
                    return PublicKeyCredentialType.Companion.createFrom(data);
                }
                // Unknown types throw here so the catch below handles them exactly like a failed
                // parse, falling back to GenericCredential.
                throw new CredentialParsingException();
            } catch (CredentialParsingException e) {
                return new GenericCredential(type, data);
            }
        }
    }
    public static final Credential createFrom(String type, Bundle data) {
        return Companion.createCredential(type, data);
    }
}
