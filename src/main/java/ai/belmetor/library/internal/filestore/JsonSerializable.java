package ai.belmetor.library.internal.filestore;

import org.json.JSONObject;

/** A value that writes itself as JSON, or null when it has nothing to write. */
public interface JsonSerializable {
    JSONObject toJson();
}
