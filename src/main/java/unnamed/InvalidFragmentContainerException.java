/*
 * Exception describing an attempt to add a fragment to a container that is not a
 * FragmentContainerView. It keeps the container and builds a message naming both objects.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class InvalidFragmentContainerException extends FragmentException {
   public final ViewGroup container;

   public InvalidFragmentContainerException(Fragment fragment, ViewGroup container) {
      super(fragment, buildMessage(fragment, container));
      this.container = container;
   }

   private static String buildMessage(Fragment fragment, ViewGroup container) {
      // These getClass() calls make a null fragment or container throw NullPointerException before
      // any message is built.
      fragment.getClass();
      container.getClass();
      StringBuilder message = new StringBuilder();
      message.append("Attempting to add fragment ");
      message.append(fragment);
      message.append(" to container ");
      message.append(container);
      message.append(" which is not a FragmentContainerView");
      return message.toString();
   }
}
