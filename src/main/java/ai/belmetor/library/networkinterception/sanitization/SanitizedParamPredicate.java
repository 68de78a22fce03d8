package ai.belmetor.library.networkinterception.sanitization;

import java.util.List;
import java.util.Locale;

import unnamed.LambdaBase;
import unnamed.yt2;

/**
 * Tests a parameter name against lowerNames ignoring case. The candidate is lowercased with
 * Locale.ROOT, so lowerNames must already be lowercase, as UrlQuerySanitizer ensures.
 */
final class SanitizedParamPredicate extends LambdaBase implements yt2 {
    final List lowerNames;

    public SanitizedParamPredicate(List list) {
        super(1);
        this.lowerNames = list;
    }

    public final Boolean matches(String str) {
        List list = this.lowerNames;
        String strToLowerCase = str.toLowerCase(Locale.ROOT);
        return Boolean.valueOf(list.contains(strToLowerCase));
    }

    @Override
    public Object invoke(Object o) {
        return matches((String) o);
    }
}
