/*
 * Empty cancel and start handlers let subclasses override only the AnimationCallbacks methods they
 * need.
 */
package unnamed;

import android.view.View;

public abstract class AnimationListenerAdapter implements AnimationCallbacks {

  @Override
  public void onAnimationCancel(View animationTarget) {

  }

  @Override
  public void onAnimationStart(View animationTarget) {

  }

}
