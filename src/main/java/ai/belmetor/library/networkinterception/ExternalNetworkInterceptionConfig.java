/*
 * Holds the global URL exclusion settings: a raw comma-separated pattern string and two lists
 * built lazily from it, the trimmed strings and then the compiled Regex objects. Both lists are
 * computed on first access and then kept. excludedUrlPatternsRaw must therefore be set before the
 * first non-empty lookup, because later changes to it affect only the emptiness check in
 * isUrlExcluded.
 */
package ai.belmetor.library.networkinterception;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.Regex;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ExternalNetworkInterceptionConfig {

    public static final ExternalNetworkInterceptionConfig INSTANCE = new ExternalNetworkInterceptionConfig();
    public static String excludedUrlPatternsRaw = "";
    private static final Lazy excludedUrlPatternsDelegate = LazyKt.lazy(ExcludedPatternsParser.INSTANCE);
    private static final Lazy compiledPatternsDelegate = LazyKt.lazy(CompiledPatternsInitializer.INSTANCE);

    private ExternalNetworkInterceptionConfig() {
    }

    private final List<Regex> getCompiledPatterns() {
        return (List) compiledPatternsDelegate.getValue();
    }

    public static final boolean isUrlExcluded(String url) {
        // An empty raw string returns false at once and builds neither lazy list.
        if (excludedUrlPatternsRaw.length() > 0) {
            List<Regex> compiledPatterns = INSTANCE.getCompiledPatterns();
            if (!(compiledPatterns instanceof Collection) || !compiledPatterns.isEmpty()) {
                Iterator iterator = compiledPatterns.iterator();
                while (iterator.hasNext()) {
                    // Returns true on the first pattern whose a(url) check is true, so pattern
                    // order changes only how many checks run.
                    if (((Regex) iterator.next()).a(url)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final List<String> getExcludedUrlPatterns() {
        return (List) excludedUrlPatternsDelegate.getValue();
    }
}
