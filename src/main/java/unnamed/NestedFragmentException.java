/*
 * Exception for a fragment nested in a parent fragment's view through a container ID without the
 * parent's childFragmentManager. It keeps the parent and the container ID.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class NestedFragmentException extends FragmentException {

	public final Fragment parentFragment;
	public final int containerId;

	public NestedFragmentException(Fragment fragment, Fragment parent, int containerId) {
		// A null fragment or a null parent throws NullPointerException while the message is built.
		super(
		  Objects.requireNonNull(fragment),
		  "Attempting to nest fragment " +
		  fragment +
		  " within the view of parent fragment " +
		  Objects.requireNonNull(parent) +
		  " via container with ID " +
		  containerId +
		  " without using parent's childFragmentManager"
		);
		this.parentFragment = parent;
		this.containerId = containerId;
	}
}
