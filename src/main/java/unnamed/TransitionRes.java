package unnamed;

/**
 * The SDK screens' enter and exit animations.
 */
public final class TransitionRes {
    public static final int enterAnim = android.R.anim.fade_in;
    public static final int exitAnim = android.R.anim.fade_out;

    private TransitionRes() {
    }
}
