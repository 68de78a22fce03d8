/*
 * Factory for the registry's event mapper Lazy value; each invoke builds a new ErrorEventMapper,
 * which the registry exposes as an EventMapper.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ErrorEventMapperProvider extends Lambda implements Function0 {
    public static final ErrorEventMapperProvider INSTANCE = new ErrorEventMapperProvider();

    public ErrorEventMapperProvider() {
        super(0);
    }

    @Override
    public final ErrorEventMapper invoke() {
        return new ErrorEventMapper();
    }
}
