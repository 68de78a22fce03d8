package ai.belmetor.library.visualusersteps;

/** Records the visual user steps (repro steps) of the screens the user went through. */
public interface ReproStepsCaptor {
    /**
     * @param screenshotName the screen (or screenshot) the step belongs to
     * @param label          what the step was, e.g. the lifecycle event or the touched view's label
     * @param title          the step's title, usually the screen name
     * @param text           extra text of the step, or null
     */
    void addVisualUserStep(String screenshotName, String label, String title, String text);
}
