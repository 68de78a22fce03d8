package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands the session replay configurations to a callback, on the session replay executor.
 */
public interface SessionReplayConfigurationsHandler {
    void onResult(Function1<? super SessionReplayConfigurations, Unit> result);
}
