/*
 * Runnable that, when run, resumes the stored controller with the stored dispatcher and the
 * VoidValue singleton, so the resume can be queued to execute later.
 */
package unnamed;

public final class DeferredPlaybackTask implements Runnable {
    public final TaskDispatcher request;
    public final PlaybackController3 controller;

    public DeferredPlaybackTask(TaskDispatcher dispatcher, PlaybackController3 playback) {
        this.request = dispatcher;
        this.controller = playback;
    }

    @Override
    public void run() {
        controller.resume(request, VoidValue.INSTANCE);
    }
}
