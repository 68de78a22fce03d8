/*
 * Kotlin one-argument predicate: lowercases the given name with the root locale and reports
 * whether the stored list contains it; UrlParamSanitizer hands it an already lowercased list,
 * making the match case-insensitive.
 */
package unnamed;

import java.util.List;
import java.util.Locale;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ParamNameMatcher extends Lambda implements Function1 {

    public final List<String> names;

    public ParamNameMatcher(List<String> list) {
        super(1);
        this.names = list;
    }

    public final Boolean matches(String name) {
        List list = names;
        String lowerName = name.toLowerCase(Locale.ROOT);
        return list.contains(lowerName);
    }

    @Override
    public Object invoke(Object p1) {
        return matches((String) p1);
    }
}
