/*
 * Callback with one method for each stage of an operation: start, success, cancellation, and
 * failure with a reason string.
 */
package unnamed;

public interface OperationStageCallback {

    public void onStart();

    public void onSuccess();

    public void onCancel();

    public void onFailure(final String reason);

}
