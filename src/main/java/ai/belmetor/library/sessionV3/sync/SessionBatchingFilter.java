/*
 * Returns the subset of cached session pairs to sync; an empty list syncs none.
 */
package ai.belmetor.library.sessionV3.sync;

import kotlin.Pair;
import java.util.List;

public interface SessionBatchingFilter {
    List<Pair> invoke(final List<? extends Pair> sessionsToFilter);
}
