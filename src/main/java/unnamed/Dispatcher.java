/*
 * Contract for running Runnable commands and reporting whether it is busy.
 */
package unnamed;

public interface Dispatcher {

    void execute(Runnable command);

    boolean isBusy();

}
