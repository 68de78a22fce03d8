package ai.belmetor.library.model;

/** One action of the user (a tap, a screen shown ...), as recorded for reports and replays. */
public class UserStep {
    private long timeStamp;
    private String type;
    private String message;
    private int logSource;
    private Args args;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLogSource() {
        return logSource;
    }

    public void setLogSource(int logSource) {
        this.logSource = logSource;
    }

    public Args getArgs() {
        return args;
    }

    public void setArgs(Args args) {
        this.args = args;
    }

    /** The step's details: its type, the touched view's label and class, and the screen. */
    public static class Args {
        private final String eventType;
        private final String label;
        private final String view;
        private final String screenName;

        public Args(String eventType, String label, String view, String screenName) {
            this.eventType = eventType;
            this.label = label;
            this.view = view;
            this.screenName = screenName;
        }

    }
}
