/*
 * Single-method contract that reports, through isActive, whether something is active.
 */
package unnamed;

public interface ActivityFlag {

    boolean isActive();

}
