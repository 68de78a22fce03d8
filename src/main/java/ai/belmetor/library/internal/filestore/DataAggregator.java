/*
 * Collects JSON objects through add and produces a combined result from aggregate.
 */
package ai.belmetor.library.internal.filestore;

import org.json.JSONObject;

public interface DataAggregator<Out> {
    Out aggregate();

    void add(JSONObject obj);
}
