package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.capturing.strategies.CapturingStrategy;

import unnamed.LambdaBase;
import unnamed.Producer;

final class CapturingStrategyFactory extends LambdaBase implements Producer {
    public static final CapturingStrategyFactory instance = new CapturingStrategyFactory();

    public CapturingStrategyFactory() {
        super(0);
    }

    /**
     * A single strategy, reached through getCapturingStrategy and through the Lazy passed to
     * ScreenshotLogCaptureFactory.
     */
    @Override
    public final CapturingStrategy invoke() {
        return new CapturingStrategy();
    }
}
