/*
 * Read-only scope node that carries a read observer function and registers itself with a parent
 * node when it is built. It accepts no children and rejects writes: it calls a report helper and
 * then throws UnexpectedCallException. Nesting builds a sibling under the same parent with merged
 * observers. Disposal releases its id and detaches it from the parent.
 */
package unnamed;

import kotlin.Pair;
import java.util.Map;
import kotlin.jvm.functions.Function1;

public final class DelegatingScopeNode extends ScopeNode {

	public final Function1 scope;
	public final ScopeNode parent;

	public DelegatingScopeNode(long id, ScopeIdSet idSet, Function1 scope, ScopeNode parent) {
		super(id, idSet, null);
		this.scope = scope;
		this.parent = parent;
		parent.onChildAttached(this);
	}

	public final ScopeNode getParent() {
		return parent;
	}

	public Function1 getScope() {
		return scope;
	}

	public Void unsupportedChild(ScopeNode child) {
		ScopeErrors.reportUnsupportedNesting();
		throw new UnexpectedCallException();
	}

	public Void unsupportedParent(ScopeNode child) {
		ScopeErrors.reportUnsupportedNesting();
		throw new UnexpectedCallException();
	}

	public Void unsupportedVisit(TrackedState state) {
		ScopeNodes.reportReadOnlyWrite();
		throw new UnexpectedCallException();
	}

	@Override
	public DelegatingScopeNode createNested(Function1 remapping) {
		Session2 refSession = ScopeObservers.current();
		Map recordedScopes;

		if (refSession != null) {
			// When a session is active, the read observer from beforeCreate replaces remapping
			// before the merge, and afterCreate is told about the new node.
			Pair result = ScopeObservers.beforeCreate(refSession, this, true, remapping, null);
			ObserverSet observers = (ObserverSet) result.getFirst();
			Function1 readScope = observers.getReadObserver();
			observers.getWriteObserver();
			recordedScopes = (Map) result.getSecond();
			remapping = readScope;
		} else {
			recordedScopes = null;
		}

		// The new node reuses this node's id, id set and parent, rather than nesting under this
		// node.
		DelegatingScopeNode node = new DelegatingScopeNode(getId(), getIdSet(), ScopeNodes.mergeObservers(remapping, getScope(), false, 4, null), getParent());
		if (refSession != null) {
			ScopeObservers.afterCreate(refSession, this, node, recordedScopes);
		}
		return node;
	}

	@Override
	public void dispose() {
		if (!isDisposed()) {
			// The id is released only when it differs from the parent's, so a node that shares its
			// parent's id leaves that id to the parent.
			if (getId() != parent.getId()) {
				releaseId();
			}
			parent.onChildDetached(this);
			super.dispose();
			ScopeObservers.onDisposed(this);
		}
	}

	@Override
	public Function1 getReadScope() {
		return getScope();
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public Function1 getWriteScope() {
		return null;
	}

	@Override
	public void onChildAttached(ScopeNode child) {
		unsupportedChild(child);
	}

	@Override
	public void onChildDetached(ScopeNode child) {
		unsupportedParent(child);
	}

	@Override
	public void notifyInitialized() {
	}

	@Override
	public void recordChange(TrackedState state) {
		unsupportedVisit(state);
	}
}
