package unnamed;

public interface SurveyCallback {
    void onSurveyClosed(JsonParser2 survey);

    void onSurveySkipped(JsonParser2 survey);

    void onRateUsClosed(JsonParser2 survey);
}
