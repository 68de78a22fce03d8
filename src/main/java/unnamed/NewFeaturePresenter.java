/*
 * Presents the form for requesting a new feature. init fills in the name and email from stored
 * values and shows, hides or marks the email field as required according to the feature flags.
 * submitFeature reads and checks the form, then posts it as JSON on an I/O thread. It then returns
 * to the main thread to store the user's details and either go back to the feature list or show a
 * failure toast. Each step fetches the view again and does nothing for a view that is gone.
 */
package unnamed;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Posts the new-feature form to the backend's feature requests. */
public class NewFeaturePresenter extends BasePresenter {
    public NewFeaturePresenter(NewFeatureView view) {
        super(view);
    }

    public String getUserEmail() {
        return InstabugCore.getEnteredEmail();
    }

    public void init() {
        NewFeatureView view = (NewFeatureView) this.view.get();
        // The view may already be gone, and then there is nothing to fill in.
        if (view == null) {
            return;
        }
        view.setNameText(InstabugCore.getEnteredUsername());
        if (!FeatureFlags.getInstance().isEmailEnabled()) {
            view.hideEmailFields();
            // With email disabled, the required flag and the stored email are not applied.
            return;
        }
        view.setEmailRequired(FeatureFlags.getInstance().isEmailRequired());
        view.setEmailText(getUserEmail());
    }

    public void submitFeature() {
        NewFeatureView view = (NewFeatureView) this.view.get();
        if (view == null) {
            return;
        }
        String title = view.getTitle();
        // A null title stops the submission before anything is sent.
        if (title == null) {
            return;
        }
        String email = "";
        if (FeatureFlags.getInstance().isEmailEnabled()) {
            email = view.validateEmail();
            // A null from validateEmail stops the submission only when email is required.
            // Otherwise the request goes out with an empty email.
            if (email == null) {
                if (FeatureFlags.getInstance().isEmailRequired()) {
                    return;
                }
                email = "";
            }
        }
        String name = view.getName();
        // Effectively final copy, needed because email is reassigned above and the lambdas below
        // capture it.
        String sentEmail = email;
        String description = view.getDescription();
        // The form values and the token are read here, on the calling thread, before the
        // background task runs.
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            JSONObject reply = null;
            try {
                // The creation and update times are both in Unix seconds and are equal for a new
                // request.
                long now = System.currentTimeMillis() / 1000;
                JSONObject feature = new JSONObject().put("title", title).put("description", description).put("name", name)
                        .put("email", sentEmail).put("user_uuid", FeatureFlags.getUserUuid()).put("status", "open")
                        .put("votes", 0).put("created_at", now).put("updated_at", now);
                reply = ReportSubmitter.post(ReportSubmitter.baseUrl() + "/api/sdk/v4/feature_requests", token, "application/json",
                        feature.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-FR", "Posting the feature request failed: " + e.getMessage());
            }
            // Any exception, or a null reply from post, counts as not sent.
            boolean sent = reply != null;
            PoolProvider.postMainThreadTask(() -> {
                // The view is fetched again because it may have gone away while the post was
                // running.
                NewFeatureView current = (NewFeatureView) this.view.get();
                // Name and email are stored only after a successful post and only when user-info
                // storage is enabled. This happens even if the view is gone.
                if (sent && FeatureFlags.getInstance().isUserInfoStorageEnabled()) {
                    InstabugCore.setEnteredUsername(name);
                    InstabugCore.setEnteredEmail(sentEmail);
                }
                if (current != null) {
                    if (sent) {
                        current.goBackToFeatures();
                    } else {
                        current.showToast(FeatureRequestStringIds.postFailed);
                    }
                }
            });
        });
    }
}
