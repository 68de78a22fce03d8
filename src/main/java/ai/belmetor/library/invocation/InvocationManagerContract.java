package ai.belmetor.library.invocation;

import android.view.MotionEvent;

public interface InvocationManagerContract {

    void show();

    /**
     * Tells whether the point x, y lies within the fab bounds.
     */
    boolean fabBoundsContain(int x, int y);

    void getInvocationRequested();

    boolean isInvocationEventScreenShot();

    void switchOnInvocation();

    void switchOffInvocation();

    void notifyPrimaryColorChanged();

    /**
     * Handles a touch event.
     *
     * @param motionEvent the touch event to handle
     */
    void handle(MotionEvent motionEvent);
}
