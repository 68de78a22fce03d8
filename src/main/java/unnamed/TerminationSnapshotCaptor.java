/*
 * Snapshot job that logs its start and shutdown, and builds each Snapshot by parsing the given
 * JSON and passing the result, with the Context, to the Snapshot factory.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public final class TerminationSnapshotCaptor extends SnapshotJob {
    public TerminationSnapshotCaptor(Environment3 agent) {
        super(agent);
    }

    @Override
    public void onShutdown() {
        Logger2.info("Shutting down termination snapshot captor");
    }

    @Override
    public void onStart() {
        Logger2.info("Starting termination snapshot captor");
    }

    @Override
    public Snapshot createSnapshot(Context ctx, JSONObject json) {
        return Snapshot.Factory.INSTANCE.create(ctx, Snapshot.Parser.parse(json));
    }
}
