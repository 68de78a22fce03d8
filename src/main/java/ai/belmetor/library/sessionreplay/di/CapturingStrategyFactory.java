/*
 * Creates the CapturingStrategy held by the capturingStrategy lazy; getCapturingStrategy returns
 * the built value, while createScreenshotCapturer passes the Lazy holder itself rather than its
 * value.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.capturing.strategies.CapturingStrategy;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class CapturingStrategyFactory extends Lambda implements Function0 {
    public static final CapturingStrategyFactory instance = new CapturingStrategyFactory();

    public CapturingStrategyFactory() {
        super(0);
    }

    @Override
    public final CapturingStrategy invoke() {
        return new CapturingStrategy();
    }
}
