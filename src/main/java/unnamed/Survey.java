/*
 * Builds a survey from the backend's JSON and decides whether it still needs answering; it is
 * Serializable so it can be passed as an Intent extra.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** A survey as the SDK backend serves it, with its questions and the answers given to them. */
public class Survey implements Serializable {
    public String id;
    public String title;
    public int type;
    public boolean dismissible = true;
    public boolean expanded;
    public boolean answered;
    public boolean storeRating;
    public ArrayList<SurveyQuestion> questions = new ArrayList<>();

    /**
     * Missing fields fall back to defaults: id to an empty string, title to null, type to 0,
     * dismissible to true and store rating to false.
     */
    public static Survey fromJson(JSONObject json) {
        Survey survey = new Survey();
        survey.id = json.optString("id");
        survey.title = json.optString("title", null);
        survey.type = json.optInt("type");
        survey.dismissible = json.optBoolean("dismissible", true);
        survey.storeRating = json.optBoolean("store_rating");
        JSONArray responses = json.optJSONArray("responses");
        // Any non-empty "responses" array marks the survey answered, whatever the array contains.
        survey.answered = responses != null && responses.length() > 0;
        JSONArray questions = json.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            survey.questions.add(SurveyQuestion.fromJson(questions.optJSONObject(i)));
        }
        return survey;
    }

    public ArrayList<SurveyQuestion> getQuestions() {
        return questions;
    }

    public int getType() {
        return type;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isStoreRatingSurvey() {
        return storeRating;
    }

    /**
     * True only for an unanswered survey with at least one question; firstUnanswered uses this to
     * choose the survey to show.
     */
    public boolean shouldShowQuestion() {
        return !answered && !questions.isEmpty();
    }
}
