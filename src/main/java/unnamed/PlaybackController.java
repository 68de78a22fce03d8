/*
 * Declares a controller that adjusts or reports a decoded resource for a playback state, and sets
 * speed, index and a result callback.
 */
package unnamed;

public interface PlaybackController {

	interface Callback2 {
		void onResult(DecodedResource result);
	}

	DecodedResource adjust(PlaybackState2 playState, DecodedResource resource);

	void reset();

	void setSpeed(float speed);

	void setIndex(int index);

	DecodedResource getState(PlaybackState2 playState);
    
    void setCallback(Callback2 callback);

}
