/*
 * Holds one survey question parsed from JSON, along with its answer options and the answer given;
 * SurveysFetcher.submitAnswers sends that answer back as "value".
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyQuestion implements Serializable {
    /**
     * These are values of the JSON "type" field; a missing type parses as 0, the text kind.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MCQ = 1;
    public static final int TYPE_STAR_RATING = 2;

    public long id;
    public String title;
    public int type;
    /**
     * Null until setAnswer is called.
     */
    public String answer;
    public ArrayList<String> options = new ArrayList<>();

    public static SurveyQuestion fromJson(JSONObject json) {
        SurveyQuestion question = new SurveyQuestion();
        question.id = json.optLong("id");
        question.title = json.optString("title", null);
        question.type = json.optInt("type");
        // A missing "options" array leaves the list empty; optString turns each entry into a
        // string.
        JSONArray options = json.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            question.options.add(options.optString(i));
        }
        return question;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<String> getOptions() {
        return options;
    }

    public List<McqOption> getMcqOptions() {
        return null;
    }
}
