/*
 * Extends Marker3 with a factory that builds a ClientStream from a method descriptor, headers,
 * call info and stream tracers, and with scheduling of frame callbacks on a given executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface AnimationTimerSource extends Marker3 {

    public ClientStream createAnimator(
        MethodDescriptor methodDescriptor, Metadata headers, CallInfo callOptions,
        ClientStreamTracer[] tracers);

    public void scheduleFrameCallback(FrameCallback callback, Executor executor);

    /**
     * Receives either a frame time in nanoseconds through onFrame or a failure through onFailure.
     */
    public interface FrameCallback {
        public void onFrame(long frameTimeNanos);

        public void onFailure(Throwable exception);
    }
}
