/*
 * Holds the result of a session rotation until it is published. `getSession` returns the entry
 * passed in at construction, which `SessionSurface.rotate` sets to the archived prior session.
 * `commit` takes the surface's lock, makes `next` the tracker's current session and removes
 * `previousId` from the store.
 */
package unnamed;

/** A rotation whose new session is published to the tracker only on {@link #commit()}. */
public final class PendingRotation implements RotationHandle {

	public final SessionSurface self;
	public final Session3 next;
	public final String previousId;
	public final TimedEntry session;

	public PendingRotation(TimedEntry session, SessionSurface self, Session3 next, String previousId) {
		this.self = self;
		this.next = next;
		this.previousId = previousId;
		this.session = session;
	}

	@Override
	public TimedEntry getSession() {
		return session;
	}

	@Override
	public void commit() {
		Object lock = SessionSurface.lockOf(self);
		SessionSurface surface = self;
		Session3 nextSession = next;
		String removedId = previousId;
		synchronized (lock) {
			SessionSurface.trackerOf(surface).setCurrent(nextSession);
			SessionSurface.storeOf(surface).remove(removedId);
		}
	}
}
