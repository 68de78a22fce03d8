/*
 * Callbacks for composition lifecycle: entering creates and returns a ComposeNode for an id,
 * parent screen hash, name and view, and the exit and owner pause, resume, start and stop calls
 * take that node back.
 */
package ai.belmetor.library.tracking;

import android.view.View;

public interface ComposeLifeCycleMonitor {

    ComposeNode onEnteringComposition(
            int composeId,
            int parentScreenHashCode,
            String name,
            View composeView
    );

    void onExitingComposition(ComposeNode node);

    void onOwnerPaused(ComposeNode node);

    void onOwnerResumed(ComposeNode node);

    void onOwnerStarted(ComposeNode node);

    void onOwnerStopped(ComposeNode node);
}
