/*
 * Chooses which session evaluator backs getPlatformSessionReplay, based on the platform value that
 * SettingsManager reports.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.SessionEvaluator;
import ai.belmetor.library.settings.SettingsManager;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class PlatformSessionReplayFactory extends Lambda implements Function0 {
    public static final PlatformSessionReplayFactory instance = new PlatformSessionReplayFactory();

    public PlatformSessionReplayFactory() {
        super(0);
    }

    @Override
    public final SessionEvaluator invoke() {
        // Platform value 4 gets a TimedSessionTask wrapped around a new session core; any other
        // value gets a bare SessionEvaluatorImpl. The choice is cached by the lazy at first read.
        if (SettingsManager.getInstance().getCurrentPlatform() == 4) {
            return SessionReplayDependencies.getSessionReplay(SessionReplayDependencies.instance);
        }
        return SessionReplayDependencies.getSessionCore(SessionReplayDependencies.instance);
    }
}
