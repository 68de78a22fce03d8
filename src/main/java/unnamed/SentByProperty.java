/*
 * SENT-BY property holding a URI. The string constructor converts through ValueStrings and
 * Base64Codec, and getValue runs the inverse chain to produce text.
 */
package unnamed;

import java.net.URI;

public class SentByProperty extends ValueEnum {
   public URI uri;

   public SentByProperty(URI uri) {
      super("SENT-BY", TypeRegistry.getInstance());
      this.uri = uri;
   }

   public SentByProperty(String value) {
      this(Base64Codec.toUri(ValueStrings.parseValue(value)));
   }

   @Override
   public final String getValue() {
      URI uri = this.getUri();
      return Base64Codec.toText(ValueStrings.formatValue(uri));
   }

   public final URI getUri() {
      return this.uri;
   }
}
