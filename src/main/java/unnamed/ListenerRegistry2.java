package unnamed;

import java.util.List;

/** Registry of listeners that are looked up by a string type. */
public interface ListenerRegistry2 {
  /**
   * Add a new listener.
   *
   * @param listener listener to add
   */
  void addListener(ListenerCallback listener);

  /**
   * Get the list of listeners registered for a specific type.
   *
   * @param type the type to look up
   * @return list of listeners
   */
  List getListenersFor(String type);
}
