package ai.belmetor.library.visualusersteps;

/** The view a user step touched, as repro steps show it. */
public class TouchedView {
}
