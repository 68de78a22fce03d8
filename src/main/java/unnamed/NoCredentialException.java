/*
 * GetCredentialException fixed to the TYPE_NO_CREDENTIAL type string, carrying only the caller's
 * message. Its Companion has nothing but constructors.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NoCredentialException extends GetCredentialException {
   public static final NoCredentialException.Companion Companion = new NoCredentialException.Companion(null);

   public NoCredentialException(CharSequence errorMessage) {
      super("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", errorMessage);
   }


   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
