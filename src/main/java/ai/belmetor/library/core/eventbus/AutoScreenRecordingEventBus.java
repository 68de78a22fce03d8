package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.internal.video.ScreenRecordingServiceAction;

/**
 * Carries actions to the automatic screen recording, such as stopping it before a screenshot is
 * taken.
 */
public class AutoScreenRecordingEventBus extends EventBus<ScreenRecordingServiceAction.CustomeActions> {

    private static AutoScreenRecordingEventBus instance = null;

    /**
     * Synchronized lazy creation; every caller gets the same bus.
     */
    public static synchronized AutoScreenRecordingEventBus getInstance() {
        if (instance == null)
            instance = new AutoScreenRecordingEventBus();

        return instance;
    }
}
