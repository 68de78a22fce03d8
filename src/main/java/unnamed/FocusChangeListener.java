/*
 * Receives a requested focus move from a source focus state to a target focus state.
 */
package unnamed;

public interface FocusChangeListener {
    void onFocusChangeRequested(androidx.compose.ui.focus.i sourceFocusState, androidx.compose.ui.focus.i targetFocusState);
}
