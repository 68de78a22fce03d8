/*
 * Key function that maps a report to its reportedAt value; detect composes it after crash-type
 * precedence when choosing the attributed report.
 */
package ai.belmetor.crashv2.postmortem;

import androidx.annotation.NonNull;

import unnamed.BaseReport;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PriorityKeyExtractor extends Lambda implements Function1 {
    /**
     * A shared stateless instance passed to ComparatorUtils.comparatorOf.
     */
    public static final PriorityKeyExtractor g = new PriorityKeyExtractor();

    public PriorityKeyExtractor() {
        super(1);
    }

    @NonNull
    public final Comparable sortKeyOf(@NonNull BaseReport report) {
        return report.getReportedAt();
    }

    @Override
    public Object invoke(Object obj) {
        return sortKeyOf((BaseReport) obj);
    }
}
