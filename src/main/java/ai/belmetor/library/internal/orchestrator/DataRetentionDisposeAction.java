/*
 * Collects one or more data-retention targets when it is built. Each run opens a new session from
 * DataRetentionManager, adds every target to it, builds it and calls dispose on the resulting
 * disposer.
 */
package ai.belmetor.library.internal.orchestrator;

import ai.belmetor.library.internal.dataretention.DataRetentionManager;
import ai.belmetor.library.internal.dataretention.core.DataRetentionTarget;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Disposes the given data-retention targets through a data-retention session built from them.
 */
public class DataRetentionDisposeAction implements Action {

    private final Collection<DataRetentionTarget> targets;

    public DataRetentionDisposeAction(DataRetentionTarget target,
                                      DataRetentionTarget... others) {
        // With no extra targets, the single target goes into an immutable singleton set. Otherwise
        // a LinkedList holds the first target followed by the others in argument order.
        if (others.length == 0) {
            this.targets = Collections.singleton(target);
        } else {
            this.targets = new LinkedList<>();
            targets.add(target);
            targets.addAll(Arrays.asList(others));
        }
    }

    @Override
    public void run() {
        DataRetentionManager.DataRetentionSession session =
                DataRetentionManager.startSession();
        for (DataRetentionTarget target : targets) {
            session.addTarget(target);
        }
        // build is called only after every target has been added, so the disposer sees the whole
        // collection.
        session.build().getDisposer().dispose();
    }

}
