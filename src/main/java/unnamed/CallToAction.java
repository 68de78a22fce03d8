package unnamed;

/** A button under a team message that opens its target URL. */
public class CallToAction {
    private final String title;
    private final String target;

    public CallToAction(String title, String target) {
        this.title = title;
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }
}
