package ai.belmetor.library.visualusersteps;

/** The SDK's way into repro steps: records steps while repro steps are on. */
public interface ReproStepsCapturingProxy extends ReproCapturingProxy, ReproStepsCaptor {
}
