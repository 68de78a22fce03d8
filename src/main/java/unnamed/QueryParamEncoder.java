/*
 * Formats one map entry as a query-string pair for joinToString. Key and value each go through
 * UrlUtil.encode and are joined with "=". The shared INSTANCE holds no state.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class QueryParamEncoder extends Lambda<CharSequence> implements Function1<Map.Entry<? extends String, ? extends String>, CharSequence> {
    public static final QueryParamEncoder INSTANCE = new QueryParamEncoder();

    public QueryParamEncoder() { super(1); }

    public final CharSequence encodePair(Map.Entry<? extends String, ? extends String> entry) {
        String key = entry.getKey();
        String value = entry.getValue();
        return UrlUtil.encode(key) + "=" + UrlUtil.encode(value);
    }

    @Override
    public CharSequence invoke(Map.Entry<? extends String, ? extends String> entry) {
        return encodePair(entry);
    }
}
