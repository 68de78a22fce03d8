/*
 * Keeps only the last object passed to add; aggregate returns it, or null if add was never called.
 */
package ai.belmetor.library.internal.filestore;

import org.json.JSONObject;

public final class JSONObjectAggregator implements DataAggregator<JSONObject> {
    private JSONObject jsonObject;

    @Override
    public JSONObject aggregate() {
        return this.jsonObject;
    }

    @Override
    public void add(JSONObject obj) {
        obj.getClass();
        this.jsonObject = obj;
    }
}
