/*
 * A store that does nothing. The constructor accepts only the shared ROOT_NODE instance, and any
 * other key calls app.crash and then throws. Loads always return ROOT_NODE and MIN_STATE, and
 * every write method is empty.
 */
package unnamed;

public class RecordStore {
  public static final TimestampedKey ROOT_NODE = new TimestampedKey("", Long.MIN_VALUE);
  public static final StateNode MIN_STATE = new StateNode(Long.MIN_VALUE);

  public RecordStore(TimestampedKey attr) {
    if (attr != ROOT_NODE) {
      app.crash("nope");
      throw null;
    }
  }

  public TimestampedKey loadNode(String name, long state) {
    return ROOT_NODE;
  }

  public void attach(TimestampedKey parent) {
  }

  public StateNode getState() {
    return MIN_STATE;
  }

  public void setState(StateNode state) {
  }

  public void saveNode(String name, TimestampedKey key) {
  }

  public void remove(String name) {
  }

  public void clear() {
  }

}
