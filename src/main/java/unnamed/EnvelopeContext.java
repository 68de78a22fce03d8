/*
 * Holds eight strings describing an app, its platform and a session, and compares them as a value.
 * Companion.create is the sanitizing entry point: it strips characters below space and DEL from
 * each argument through sanitize before calling the constructor, and it turns a missing or
 * blank-after-sanitizing appVariant into null. The constructor itself stores whatever it is given.
 * equals and hashCode cover all eight fields in the same declaration order. Of these fields, only
 * appVariant is treated as nullable by hashCode and create.
 */
package unnamed;

import java.io.IOException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EnvelopeContext {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   public final String appToken;
   public final String sdkVersion;
   public final String appVersion;
   public final String os;
   public final String osVersion;
   public final String rawSessionId;
   public final String launchId;
   public final String appVariant;

   public EnvelopeContext(String appToken, String sdkVersion, String appVersion, String os, String osVersion, String rawSessionId, String launchId, String appVariant) {
      this.appToken = appToken;
      this.sdkVersion = sdkVersion;
      this.appVersion = appVersion;
      this.os = os;
      this.osVersion = osVersion;
      this.rawSessionId = rawSessionId;
      this.launchId = launchId;
      this.appVariant = appVariant;
   }

   public final String getAppToken() {
      return this.appToken;
   }

   public final String getAppVariant() {
      return this.appVariant;
   }

   public final String getAppVersion() {
      return this.appVersion;
   }

   public final String getLaunchId() {
      return this.launchId;
   }

   public final String getOs() {
      return this.os;
   }

   public final String getOsVersion() {
      return this.osVersion;
   }

   public final String getRawSessionId() {
      return this.rawSessionId;
   }

   public final String getSdkVersion() {
      return this.sdkVersion;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof EnvelopeContext)) {
         return false;
      } else {
         EnvelopeContext that = (EnvelopeContext)other;
         // Fields are checked in declaration order through EqualityChecks.areEqual, and the method
         // returns false at the first field that differs; appVariant is compared last.
         if (!EqualityChecks.areEqual(this.appToken, that.appToken)) {
            return false;
         } else if (!EqualityChecks.areEqual(this.sdkVersion, that.sdkVersion)) {
            return false;
         } else if (!EqualityChecks.areEqual(this.appVersion, that.appVersion)) {
            return false;
         } else if (!EqualityChecks.areEqual(this.os, that.os)) {
            return false;
         } else if (!EqualityChecks.areEqual(this.osVersion, that.osVersion)) {
            return false;
         } else if (!EqualityChecks.areEqual(this.rawSessionId, that.rawSessionId)) {
            return false;
         } else if (!EqualityChecks.areEqual(this.launchId, that.launchId)) {
            return false;
         } else {
            return EqualityChecks.areEqual(this.appVariant, that.appVariant);
         }
      }
   }

   @Override
   public int hashCode() {
      // The seven required fields are dereferenced directly, so this relies on them being
      // non-null, as create produces them when given non-null input.
      int appTokenHash = this.appToken.hashCode();
      int sdkVersionHash = this.sdkVersion.hashCode();
      int appVersionHash = this.appVersion.hashCode();
      int osHash = this.os.hashCode();
      int osVersionHash = this.osVersion.hashCode();
      int rawSessionIdHash = this.rawSessionId.hashCode();
      int launchIdHash = this.launchId.hashCode();
      String variant = this.appVariant;
      int variantHash;
      // appVariant is the one field create may set to null, so it alone gets a null check and then
      // contributes 0 to the hash.
      if (variant == null) {
         variantHash = 0;
      } else {
         variantHash = variant.hashCode();
      }

      return (((((((appTokenHash * 31 + sdkVersionHash) * 31 + appVersionHash) * 31 + osHash) * 31 + osVersionHash) * 31 + rawSessionIdHash) * 31 + launchIdHash) * 31) + variantHash;
   }

   @Override
   public String toString() {
      // Lists all eight fields in declaration order; a null appVariant prints as the text null.
      return "EnvelopeContext(appToken=" + this.appToken + ", sdkVersion=" + this.sdkVersion + ", appVersion=" + this.appVersion + ", os=" + this.os + ", osVersion=" + this.osVersion + ", rawSessionId=" + this.rawSessionId + ", launchId=" + this.launchId + ", appVariant=" + this.appVariant + ")";
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Each required field passes through sanitize on its own, so for example an appVersion of
       * "1.2\n" is stored as "1.2", while a value made only of control characters becomes the
       * empty string rather than null.
       */
      public final EnvelopeContext create(String appToken, String sdkVersion, String appVersion, String os, String osVersion, String rawSessionId, String launchId, String appVariant) throws IOException {
         String cleanAppToken = this.sanitize(appToken);
         String cleanSdkVersion = this.sanitize(sdkVersion);
         String cleanAppVersion = this.sanitize(appVersion);
         String cleanOs = this.sanitize(os);
         String cleanOsVersion = this.sanitize(osVersion);
         String cleanRawSessionId = this.sanitize(rawSessionId);
         String cleanLaunchId = this.sanitize(launchId);
         String cleanAppVariant;
         String sanitizedVariant;
         // A null appVariant, or one that sanitizes to empty such as "\t", is stored as null
         // instead of "".
         if (appVariant != null && (sanitizedVariant = this.sanitize(appVariant)) != null && sanitizedVariant.length() > 0) {
            cleanAppVariant = sanitizedVariant;
         } else {
            cleanAppVariant = null;
         }

         return new EnvelopeContext(cleanAppToken, cleanSdkVersion, cleanAppVersion, cleanOs, cleanOsVersion, cleanRawSessionId, cleanLaunchId, cleanAppVariant);
      }

      // Drops control characters (below space) and DEL.
      public final String sanitize(String value) throws IOException {
         // Characters at or above space are kept as they are, including non-ASCII ones, so "a\tb"
         // becomes "ab" and "é" stays "é".
         StringBuilder builder = new StringBuilder();
         int length = value.length();

         for(int i = 0; i < length; ++i) {
            char c = value.charAt(i);
            if (c >= ' ' && c != '\u007f') {
               builder.append(c);
            }
         }

         return builder.toString();
      }
   }
}
