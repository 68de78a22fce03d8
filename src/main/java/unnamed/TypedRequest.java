/*
 * Builds a credential request and, after the superclass constructor runs, rejects an empty type
 * via fail; throw null ensures the constructor never completes normally.
 */
package unnamed;

import android.os.Bundle;

public class TypedRequest
        extends CredentialRequest {

    public TypedRequest(String type, 
                                Bundle account, 
                                CredentialContext callingPackage) {
        super(type, account, callingPackage);
        if (type.length() <= 0) {
            FailureUtilsKt.fail("type should not be empty");
            throw null;
        }
    }
}
