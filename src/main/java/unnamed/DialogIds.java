package unnamed;

/** Views inside an AppCompat alert dialog. */
public final class DialogIds {
    public static final int TITLE = androidx.appcompat.R.id.alertTitle;
    public static final int CONTAINER = androidx.appcompat.R.id.parentPanel;

    private DialogIds() {
    }
}
