package ai.belmetor.library.usersteps;

/**
 * Builds the readable message of a recorded user step.
 */
public final class UserStepsMessageGenerator {
    private UserStepsMessageGenerator() {
    }

    /**
     * For example: tap in "android.widget.Button" with id "submit" and text "Send" in
     * "com.example.MainActivity". Parts whose value is null or empty are left out.
     *
     * @param type       the action, such as tap or long_press
     * @param targetName the class of the view acted on
     * @param viewId     the resource name of the view, or null
     * @param text       the view's text, or null when it is not shown
     * @param screenName the screen the view is on
     */
    public static String generateUserActionStepMessage(String type, String targetName, String viewId,
                                                       String text, String screenName) {
        StringBuilder message = new StringBuilder();
        message.append(type);
        if (!isEmpty(targetName)) {
            message.append(" in \"").append(targetName).append('"');
        }
        if (!isEmpty(viewId)) {
            message.append(" with id \"").append(viewId).append('"');
        }
        if (!isEmpty(text)) {
            message.append(isEmpty(viewId) ? " with text \"" : " and text \"").append(text).append('"');
        }
        if (!isEmpty(screenName)) {
            message.append(" in \"").append(screenName).append('"');
        }
        return message.toString();
    }

    /**
     * For example: "com.example.MainActivity" resumed. A null or empty screen name leaves only the
     * action.
     *
     * @param screenName the activity the event happened to
     * @param action     the lifecycle event, such as resumed or paused
     */
    public static String generateActivityLifecycleStepMessage(String screenName, String action) {
        StringBuilder message = new StringBuilder();
        if (!isEmpty(screenName)) {
            message.append('"').append(screenName).append("\" ");
        }
        message.append(action);
        return message.toString();
    }

    /**
     * For example: "ProfileFragment" resumed in "com.example.MainActivity" (shown as a dialog).
     * Parts whose value is null or empty are left out.
     *
     * @param screenName   the screen (activity) the fragment is in
     * @param event        the lifecycle event, such as resumed or paused
     * @param fragmentName the fragment the event happened to
     * @param info         extra information on the event, or null
     */
    public static String generateFragmentLifecycleStepMessage(String screenName, String event,
                                                              String fragmentName, String info) {
        StringBuilder message = new StringBuilder();
        if (!isEmpty(fragmentName)) {
            message.append('"').append(fragmentName).append("\" ");
        }
        message.append(event);
        if (!isEmpty(screenName)) {
            message.append(" in \"").append(screenName).append('"');
        }
        if (!isEmpty(info)) {
            message.append(" (").append(info).append(')');
        }
        return message.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
