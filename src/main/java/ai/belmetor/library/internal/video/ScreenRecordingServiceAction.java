package ai.belmetor.library.internal.video;

/**
 * Actions sent to the automatic screen recording.
 */
public final class ScreenRecordingServiceAction {
    private ScreenRecordingServiceAction() {
    }

    public enum CustomeActions {
        /** Stop the recording, trim it and keep the recorded video. */
        STOP_TRIM_KEEP
    }
}
