/*
 * Declares one callback, onResult, that receives a ResultData.
 */
package unnamed;

public interface ResultListener {
    void onResult(ResultData data);
}
