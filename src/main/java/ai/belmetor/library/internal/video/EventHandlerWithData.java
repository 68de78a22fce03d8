/*
 * Callback contract that receives a ScreenRecordingServiceData with each handled event.
 */
package ai.belmetor.library.internal.video;

public interface EventHandlerWithData {
    void handleEventWithData(ScreenRecordingServiceData screenRecordingServiceData);
}
