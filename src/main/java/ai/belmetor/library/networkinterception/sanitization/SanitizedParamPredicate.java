/*
 * Kotlin one-argument function that tells whether a name, lowercased with Locale.ROOT, is in the
 * given list. UrlQuerySanitizer passes it to filterNot to remove the matching query parameters.
 * The list must hold lowercase entries; for example, "API_Key" matches the entry "api_key".
 */
package ai.belmetor.library.networkinterception.sanitization;

import java.util.List;
import java.util.Locale;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;


final class SanitizedParamPredicate extends Lambda implements Function1 {
    final List lowerNames;

    public SanitizedParamPredicate(List list) {
        super(1);
        this.lowerNames = list;
    }

    public final Boolean matches(String name) {
        List list = this.lowerNames;
        String lowerCaseName = name.toLowerCase(Locale.ROOT);
        return Boolean.valueOf(list.contains(lowerCaseName));
    }

    @Override
    public Object invoke(Object o) {
        return matches((String) o);
    }
}
