package unnamed;

import androidx.annotation.Nullable;

/**
 * A component that can be given a parent of the same kind.
 */
public interface ParentAware {

  /**
   * Set a parent for this component.
   *
   * @param parent New parent.
   */
  void setParent(@Nullable ParentAware parent);
}
