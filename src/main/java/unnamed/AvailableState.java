/*
 * A State whose name is fixed to AVAILABLE, built from the given calendar parameters.
 */
package unnamed;

public class AvailableState extends State {

    public AvailableState(CalendarParameters parameters) {
        super("AVAILABLE", parameters);
    }
}
