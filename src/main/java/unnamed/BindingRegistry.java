package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A binding registry. Holds a collection of binding handlers that can be used to handle individual
 * binding operations.
 */
public class BindingRegistry {
  /**
   * Registration order is lookup order, and the first matching entry wins.
   */
  public final List entries = new ArrayList();

  /**
   * Registers a new binding handler in the registry.
   *
   * @param type The data {@link Class} for which the handler can be used.
   * @param handler The handler.
   */
  public synchronized void register(Class type, BindingHandler handler) {
    entries.add(new Binding(type, handler));
  }

  /**
   * Finds a binding handler in the registry.
   *
   * @param type The type of the data for which a handler is required.
   * @return The handler, or null if none was found.
   */
  public BindingHandler find(Class type) {
    synchronized (this) {
      int count = entries.size();
      for (int i = 0; i < count; i++) {
        Binding binding = (Binding) entries.get(i);
        // Matches when the registered type is the requested type or a supertype of it. An earlier
        // supertype entry therefore shadows later, more specific ones.
        if (binding.matchesType(type)) {
          return binding.handler;
        }
      }
    }
    // Also reached when the registry is empty.
    return null;
  }

  public static final class Binding {
    public final Class type;
    public final BindingHandler handler;

    public Binding(Class type, BindingHandler handler) {
      this.type = type;
      this.handler = handler;
    }

    public boolean matchesType(Class requestedType) {
      // Class.isAssignableFrom throws NullPointerException for a null argument.
      return type.isAssignableFrom(requestedType);
    }
  }
}
