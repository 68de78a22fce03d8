/*
 * Zero-argument function that the lazy JSON field of NetworkLogSrLog runs to turn the captured
 * network log into JSON through the captured mapper.
 */
package ai.belmetor.library.sessionreplay.networkLog;

import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;

import org.json.JSONObject;

import unnamed.Action;
import kotlin.jvm.internal.Lambda;

final class NetworkLogJsonRepFactory extends Lambda<Object> implements Action {
    final Mapper $networkLogJsonMapper;
    final NetworkLogModel $networkLog;

    public NetworkLogJsonRepFactory(Mapper mapper, NetworkLogModel networkLogModel) {
        super(0);
        this.$networkLogJsonMapper = mapper;
        this.$networkLog = networkLogModel;
    }

    @Override
    public final JSONObject invoke() {
        // The cast throws ClassCastException if the mapper returns anything other than a
        // JSONObject.
        return (JSONObject) $networkLogJsonMapper.map($networkLog);
    }
}
