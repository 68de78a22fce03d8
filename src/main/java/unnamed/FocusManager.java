/*
 * Interface for clearing the current focus and requesting a focus move.
 */
package unnamed;

public interface FocusManager {
    void clearFocus();

    boolean moveFocus(androidx.compose.ui.focus.b direction, FocusRequest focusDirection);
}
