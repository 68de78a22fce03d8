package ai.belmetor.library.visualusersteps;

import java.util.Map;

/** Applies repro modes set at runtime, a map from product id to repro level. */
public interface ReproRuntimeConfigurationsHandler {
    void handle(Map repro);
}
