/*
 * Turns the comma-separated excludedUrlPatternsRaw string into a list of pattern strings, and runs
 * once as the lazy initializer behind ExternalNetworkInterceptionConfig.getExcludedUrlPatterns.
 */
package ai.belmetor.library.networkinterception;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class ExcludedPatternsParser extends Lambda implements Function0 {
    public static final ExcludedPatternsParser INSTANCE = new ExcludedPatternsParser();

    public ExcludedPatternsParser() {
        super(0);
    }

    // Splits the raw value on commas, trims each entry and drops empty ones.
    @Override
    public final List invoke() {
        // Example: " a.com , ,b.* " splits into three parts, which trim to a.com, an empty string
        // and b.*, leaving [a.com, b.*]. An empty raw string gives one empty part, which is
        // filtered out, so the result is an empty list.
        Iterable parts = StringsKt.split(ExternalNetworkInterceptionConfig.excludedUrlPatternsRaw, new String[]{","}, false, 0);
        ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            list.add(StringsKt.trim((String) it.next()).toString());
        }
        ArrayList arrayList = new ArrayList();
        for (Object next : list) {
            if (((String) next).length() > 0) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }
}
