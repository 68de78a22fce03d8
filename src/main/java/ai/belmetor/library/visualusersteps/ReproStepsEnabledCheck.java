/*
 * A shared one-argument Kotlin function that answers whether repro steps are enabled by asking the
 * given ReproConfigurationsProvider; invoke casts its argument and delegates to check.
 */
package ai.belmetor.library.visualusersteps;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;


final class ReproStepsEnabledCheck extends Lambda implements Function1 {
    public static final ReproStepsEnabledCheck INSTANCE = new ReproStepsEnabledCheck();

    public ReproStepsEnabledCheck() {
        super(1);
    }

    public final Boolean check(ReproConfigurationsProvider provider) {
        return provider.isReproStepsEnabled();
    }

    @Override
    public Object invoke(Object value) {
        return check((ReproConfigurationsProvider) value);
    }
}
