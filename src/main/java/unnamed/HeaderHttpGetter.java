/*
 * Function reference to HttpHelper.httpGetWithHeaders that callers can hold as a generic
 * two-argument fetcher. The untyped invoke casts its arguments to URL and Map and delegates to the
 * typed one, so other argument types throw ClassCastException.
 */
package unnamed;

import java.net.URL;
import java.util.Map;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class HeaderHttpGetter extends FunctionReferenceImpl implements Function2 {
  public static final HeaderHttpGetter INSTANCE = new HeaderHttpGetter();

  public HeaderHttpGetter() {
    super(2, HttpHelper.class, "httpGetWithHeaders", "httpGetWithHeaders(Ljava/net/URL;Ljava/util/Map;)Ljava/lang/String;", 1);
  }

  public final String invoke(URL url, Map map) {
    return HttpHelper.httpGetWithHeaders(url, map);
  }

  @Override
  public Object invoke(Object url, Object headers) {
    return invoke((URL) url, (Map) headers);
  }
}
