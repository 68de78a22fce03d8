/*
 * Turns each input event into pointer state through a ChangeQueue and hit-tests pointer positions
 * against the layout node. It registers the hit targets with a TargetDispatcher, dispatches, and
 * returns three packed flags. inProgress blocks re-entry into process and stops releaseIfIdle from
 * clearing state while processing runs.
 */
package unnamed;

public final class SessionFlusher {
	public final ChangeQueue queue;
	public final LayoutNode session;
	public final TargetDispatcher sender;
	public final HitBuffer buffer;
	public boolean inProgress;

	public SessionFlusher(LayoutNode session) {
		this.session = session;
		this.sender = new TargetDispatcher(session.getCoordinates());
		this.queue = new ChangeQueue();
		this.buffer = new HitBuffer();
	}

	public final void flushPending() {
		this.sender.clear();
	}

	public final int process(InputEvent stepQuery, TimeConverter clock, boolean forceFlush) {
		// A re-entrant call does no work and returns all three flags false.
		if (inProgress) return BitFlags.packFlags(false, false, false);

		inProgress = true;
		try {
			PointerState streamState = queue.produce(stepQuery, clock);

			// All selections are hit-tested only when none is pressed or was pressed; otherwise
			// only start-only selections are.
			boolean includeAll = true;
			for (int i = 0, n = streamState.getOwner().size(); i < n; i++) {
				Selection2 selection;
				if ((selection = (Selection2) streamState.getOwner().get(i)).isPressed() || selection.wasPressed()) {
					includeAll = false;
					break;
				}
			}

			for (int i = 0, n = streamState.getOwner().size(); i < n; i++) {
				Selection2 selection2 = (Selection2) streamState.getOwner().get(i);
				if (includeAll || SelectionUtils.isStartOnly(selection2)) {
					LayoutNode.hitTest(session, selection2.getPosition(), buffer, selection2.getType(), false, 8, null);
					// The buffer is reused across selections, so it is cleared after each
					// non-empty hit.
					if (!buffer.isEmpty()) {
						sender.addTargets(selection2.getId(), buffer, SelectionUtils.isStartOnly(selection2));
						buffer.clear();
					}
				}
			}

			boolean overflow = sender.dispatch(streamState, forceFlush);

			boolean hasCollapsed = false;
			// The second flag is set only when the state itself is unconsumed and some collapsed
			// selection is consumed.
			if (!streamState.isConsumed()) {
				for (int i = 0, n = streamState.getOwner().size(); i < n; i++) {
					Selection2 selection3 = (Selection2) streamState.getOwner().get(i);
					if (SelectionUtils.isCollapsed(selection3) && selection3.isConsumed()) {
						hasCollapsed = true;
						break;
					}
				}
			}

			boolean paused = false;
			for (int i = 0, n = streamState.getOwner().size(); i < n; i++) {
				if (((Selection2) streamState.getOwner().get(i)).isConsumed()) {
					paused = true;
					break;
				}
			}
			return BitFlags.packFlags(overflow, hasCollapsed, paused);
		} finally {
			inProgress = false;
		}
	}

	public final void releaseIfIdle() {
		if (!inProgress) {
			queue.clear();
			sender.cancel();
		}
	}
}
