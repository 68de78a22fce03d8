/*
 * Builds the list of Regex objects from the trimmed, non-empty excluded URL patterns, and runs
 * once as the lazy initializer behind ExternalNetworkInterceptionConfig. Each pattern string is
 * compiled inside a try block whose result is wrapped in an Outcome. A failure outcome becomes
 * null, so only that entry is dropped and the rest are kept.
 */
package ai.belmetor.library.networkinterception;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.Outcome;
import unnamed.Regex;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompiledPatternsInitializer extends Lambda implements Function0 {
    public static final CompiledPatternsInitializer INSTANCE = new CompiledPatternsInitializer();

    public CompiledPatternsInitializer() {
        super(0);
    }

    @Override
    public final List invoke() {
        // Reading this runs ExcludedPatternsParser on first use, so the raw pattern string is
        // split before any pattern is compiled.
        Iterable excludedUrlPatterns = ExternalNetworkInterceptionConfig.INSTANCE.getExcludedUrlPatterns();
        ArrayList list = new ArrayList();
        Iterator it = excludedUrlPatterns.iterator();
        while (it.hasNext()) {
            ExternalNetworkInterceptionConfig externalNetworkInterceptionConfig = ExternalNetworkInterceptionConfig.INSTANCE;
            String str = (String) it.next();
            Object obj;
            // Patterns that fail to compile are skipped.
            try {
                Outcome.Companion companion = Outcome.Companion;
                obj = new Regex(str);
                obj = Outcome.of(obj);
            } catch (Throwable e) {
                Outcome.Companion companion2 = Outcome.Companion;
                obj = Outcome.of(ResultKt.createFailure(e));
            }
            // Example: for patterns a.* and [bad, if constructing a Regex from [bad throws, the
            // list holds only the Regex for a.*.
            if (Outcome.isFailure(obj)) {
                obj = null;
            }
            Regex regex = (Regex) obj;
            if (regex != null) {
                list.add(regex);
            }
        }
        return list;
    }
}
