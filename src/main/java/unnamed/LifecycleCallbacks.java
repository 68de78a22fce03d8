/*
 * Four no-argument hooks for start, stop, pause and resume events.
 */
package unnamed;

public interface LifecycleCallbacks {
	void onStart();
	void onStop();
	void onPause();
	void onResume();
}
