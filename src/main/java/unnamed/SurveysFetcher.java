/*
 * Finds the first survey the backend lists that still needs answering and opens it in
 * SurveyActivity, and posts a survey's answers back. Both network calls run as IO tasks, and their
 * failures are only logged.
 */
package unnamed;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.survey.ui.SurveyActivity;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the surveys from the SDK backend, shows the first unanswered one and posts its answers back. */
public final class SurveysFetcher {
    private SurveysFetcher() {
    }

    /**
     * Returns null when "surveys" is missing or empty or when no survey qualifies; malformed JSON
     * or a non-object entry throws.
     */
    public static Survey firstUnanswered(String json) throws Exception {
        JSONArray surveys = new JSONObject(json).optJSONArray("surveys");
        for (int i = 0; surveys != null && i < surveys.length(); i++) {
            Survey survey = Survey.fromJson(surveys.getJSONObject(i));
            if (survey.shouldShowQuestion()) {
                return survey;
            }
        }
        return null;
    }

    public static void autoShow(Context context) {
        if (!ConfigUtils.isAutoShowingEnabled()) {
            return;
        }
        // The app token is read on the calling thread before the task is posted.
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            try {
                Survey survey = firstUnanswered(FeaturesListPresenter.get(ReportSubmitter.baseUrl() + "/api/sdk/v4/surveys", token));
                // Recorded after every successful fetch and parse, even when no survey needs
                // showing.
                ConfigUtils.setLastFetchTime(System.currentTimeMillis());
                if (survey != null) {
                    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity; the
                    // survey is passed serialized as an extra.
                    context.startActivity(new Intent(context, SurveyActivity.class)
                            .putExtra("survey", survey).putExtra("popup", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-Surveys", "Fetching surveys failed: " + e.getMessage());
            }
        });
    }

    public static void submitAnswers(Survey survey) {
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            try {
                JSONArray answers = new JSONArray();
                for (SurveyQuestion question : survey.getQuestions()) {
                    // org.json drops a key whose value is null, so an unanswered question is sent
                    // with only its question_id.
                    answers.put(new JSONObject().put("question_id", question.id).put("value", question.getAnswer()));
                }
                ReportSubmitter.send(ReportSubmitter.baseUrl() + "/api/sdk/v4/surveys/" + survey.id + "/responses", "response", token,
                        new JSONObject().put("answers", answers));
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-Surveys", "Sending survey answers failed: " + e.getMessage());
            }
        });
    }
}
