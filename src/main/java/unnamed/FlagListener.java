/*
 * Single-method callback that receives a boolean value through onToggle.
 */
package unnamed;

public interface FlagListener {
   void onToggle(boolean value);
}
