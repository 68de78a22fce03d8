/*
 * Captures one position from a flow and later flushes the flow up to it. trackedPosition is -1
 * while nothing is captured, and track refuses a second capture until takeLoaders clears it.
 */
package unnamed;

public final class SegmentTracker extends ModelLoader {
	public long trackedPosition = -1;
	public CoroutineContinuation continuation;

	@Override
	public boolean canHandle(Object object) {
		return track((ConflatedFlowBase) object);
	}

	@Override
	public CoroutineContinuation[] buildLoaders(Object object) {
		return takeLoaders((ConflatedFlowBase) object);
	}

	public boolean track(ConflatedFlowBase flow) {
		if (trackedPosition >= 0) {
			return false;
		}

		trackedPosition = flow.currentPosition();
		return true;
	}

	public CoroutineContinuation[] takeLoaders(ConflatedFlowBase flow) {
		long position = trackedPosition;
		trackedPosition = -1;
		continuation = null;
		return flow.flushUntil(position);
	}
}
