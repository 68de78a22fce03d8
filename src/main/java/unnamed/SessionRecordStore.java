/*
 * Holds a list of TimedEntry items that can be removed by entry or by string key, plus a settable
 * long timestamp.
 */
package unnamed;

import java.util.List;

public abstract interface SessionRecordStore {
  public abstract void addEntry(TimedEntry entry);
  
  public abstract List getEntries();
  
  public abstract long getTimestamp();
  
  public abstract void remove(String key);
  
  public abstract void removeEntry(TimedEntry entry);
  
  public abstract void setTimestamp(long timestamp);
}
