/*
 * Single-method callback that receives a CalculatedFrame through onEvent.
 */
package unnamed;

public interface EventListener2 {
   void onEvent(CalculatedFrame frame);
}
