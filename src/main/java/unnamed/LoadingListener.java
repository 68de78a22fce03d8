/*
 * Callback told when loading starts or stops, and when the work completes.
 */
package unnamed;

public interface LoadingListener {
  void setLoading(boolean isLoading);
  void onCompleted();
}
