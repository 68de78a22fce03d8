/*
 * Fetches a feature's comments on an IO thread and hands the parsed FeatureTimeline to the view on
 * the main thread. It also sends like or unlike requests for a vote. The view is looked up again
 * at each use and may be null by the time a result arrives, in which case nothing is shown. Both
 * requests use the app token read on the calling thread before the task is posted.
 */
package unnamed;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads a feature's timeline and sends the user's vote. */
public class FeatureDetailsPresenter extends BasePresenter {
    public FeatureDetailsPresenter(FeatureDetailsView view) {
        super(view);
    }

    private FeatureDetailsView view() {
        // May give null, which is why every use checks it first.
        return (FeatureDetailsView) view.get();
    }

    public void close() {
        if (view() != null) {
            view().goBack();
        }
    }

    public void loadTimeline(long featureId) {
        if (view() != null) {
            view().showLoading();
        }
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            try {
                JSONArray comments = new JSONArray(FeaturesListPresenter.get(
                        ReportSubmitter.baseUrl() + "/api/sdk/v4/feature_requests/" + featureId + "/comments", token));
                FeatureTimeline timeline = FeatureTimeline.fromJson(comments);
                PoolProvider.postMainThreadTask(() -> {
                    if (view() != null) {
                        view().showFeatureItems(timeline);
                        view().updateVoteVisibility();
                    }
                });
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-FR", "Loading the feature's timeline failed: " + e.getMessage());
                // An empty timeline ends the loading state.
                PoolProvider.postMainThreadTask(() -> {
                    if (view() != null) {
                        view().showFeatureItems(FeatureTimeline.fromJson(new JSONArray()));
                    }
                });
            }
        });
    }

    // A second vote takes the first one back.
    public void vote(Feature feature) {
        // The direction is chosen from the vote state at call time: an unvoted feature is liked
        // and a voted one is unliked.
        boolean voting = !feature.isVoted();
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            try {
                JSONObject reply = ReportSubmitter.post(ReportSubmitter.baseUrl() + "/api/sdk/v4/feature_requests/" + feature.getId()
                        + (voting ? "/like" : "/unlike"), token, "application/json", "{}".getBytes());
                // With a null reply, the local vote flag, count and stored flag all stay
                // unchanged.
                if (reply == null) {
                    return;
                }
                PoolProvider.postMainThreadTask(() -> {
                    feature.voted = voting;
                    // The server's vote count is used when the reply has one; otherwise the count
                    // is adjusted locally, for example 12 becomes 13 on a like or 11 on an unlike.
                    feature.votesCount = reply.optInt("votes", feature.votesCount + (voting ? 1 : -1));
                    FeatureFlags.setVoted(feature.getId(), voting);
                    if (view() != null) {
                        view().updateFeature(feature);
                    }
                });
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-FR", "Voting failed: " + e.getMessage());
            }
        });
    }
}
