package unnamed;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.threading.PoolProvider;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Posts comments to a feature request's comments on the backend. */
public class CommentSender {
    private static CommentSender instance;

    public static synchronized CommentSender getInstance() {
        if (instance == null) {
            instance = new CommentSender();
        }
        return instance;
    }

    // The form's first field is the comment, its second the commenter's name.
    public void send(AddCommentRequest request, RequestCallback callback) {
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            try {
                JSONObject comment = new JSONObject().put("body", request.title).put("name", request.comment)
                        .put("email", request.email).put("created_at", System.currentTimeMillis() / 1000);
                JSONObject reply = ReportSubmitter.post(ReportSubmitter.baseUrl() + "/api/sdk/v4/feature_requests/" + request.featureId
                        + "/comments", token, "application/json", comment.toString().getBytes(StandardCharsets.UTF_8));
                if (reply == null) {
                    callback.onError(new IllegalStateException("The backend refused the comment"));
                } else {
                    callback.onSucceeded(reply);
                }
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }
}
