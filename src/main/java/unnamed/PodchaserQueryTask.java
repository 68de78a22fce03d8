/*
 * Runs a GraphQL query over HTTP. Subclasses supply the query text and parse the returned data
 * object. execute posts the query, checks the response and turns every failure into an ApiError,
 * and the response is closed on every exit path.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PodchaserQueryTask extends ContextTask {
    public final String token;

    public PodchaserQueryTask(String str, Context context, String token) {
        super(str, context);
        this.token = token;
    }

    public abstract String buildQuery();

    public abstract Object parseData(JSONObject data) throws JSONException, ApiError;

    @Override
    public Object execute() throws ApiError {
        OkHttpClient client = HttpUtils.getClient(this.context);
        JSONObject object = new JSONObject();
        Response response = null;
        String serverResponse = null;
        try {
            // The body is a JSON object of the form {"query": ...}, posted as application/json; an
            // Authorization bearer header is added only when token is non-empty.
            object.put("query", buildQuery());
            Request.Builder builder = new Request.Builder().url(AppConfig.getPodchaserGraphqlEndpoint()).post(RequestBody.create(object.toString(), MediaType.get("application/json"))).header("Content-Type", "application/json");
            if (!TextUtils.isEmpty(this.token)) {
                builder.header("Authorization", "Bearer " + this.token);
            }
            response = FirebasePerfOkHttpClient.execute(client.newCall(builder.build()));
            // Any status other than 200, including other 2xx codes, fails before the body is read.
            if (response.code() != 200) {
                throw new ApiError("Podchaser server responded with a " + response.code());
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new ApiError("ResponseBody is null!");
            }
            serverResponse = responseBody.string();
            // A body without a data object, for instance {"errors": [...]}, fails with the task
            // tag and the raw body.
            JSONObject data = new JSONObject(serverResponse).optJSONObject("data");
            if (data == null) {
                throw new ApiError("Bad response for " + getTag() + ": " + serverResponse);
            }
            return parseData(data);
        } catch (Exception e) {
            // ApiErrors, including those thrown by parseData, pass through unchanged. Other
            // exceptions are wrapped directly if no body was read; otherwise they are logged and
            // replaced by a message quoting the body.
            if (e instanceof ApiError) {
                throw ((ApiError) e);
            }
            if (TextUtils.isEmpty(serverResponse)) {
                throw new ApiError(e);
            }
            String message = "Podchaser request failed, serverResponse: " + serverResponse;
            DebugLogger.error("PodcastGuru", message);
            throw new ApiError(message);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
