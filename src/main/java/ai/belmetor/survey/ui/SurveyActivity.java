/*
 * Reads the survey from its intent, places the first page in the fragment container, and offers
 * getters and setters for the survey and its display state. Closing through onSurveyClosed submits
 * the answers before finishing. Skipping, closing the rate-us page and dismissing all finish
 * without submitting.
 */
package ai.belmetor.survey.ui;

import ai.belmetor.library._InstabugActivity;
import ai.belmetor.survey.ui.popup.ConfirmPopupFragment;
import ai.belmetor.survey.ui.survey.mcq.partial.PartialMcqFragment;
import ai.belmetor.survey.ui.survey.starrating.partial.StarRatingPartialFragment;
import ai.belmetor.survey.ui.survey.text.partial.PartialTextFragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import unnamed.Survey;
import unnamed.SurveyButtonType;
import unnamed.SurveyCallback;
import unnamed.SurveyQuestion;
import unnamed.SurveysFetcher;

/**
 * Hosts the survey pages of the survey passed as the "survey" extra: first a partial page for its first
 * question (offered in a popup first when the "popup" extra is set), then the full survey and its thanks
 * page; answers are posted back when it closes.
 */
public class SurveyActivity extends AppCompatActivity implements _InstabugActivity, SurveyCallback {
    private Survey survey;
    /**
     * Stays primary until setViewType sets another type.
     */
    private SurveyButtonType viewType = SurveyButtonType.PRIMARY;
    private boolean animating;
    private boolean partialMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibg_survey_activity);
        survey = (Survey) getIntent().getSerializableExtra("survey");
        // Pages are added only on a fresh start, because after recreation the fragment manager
        // restores the page already added, and adding again would stack a second one. A null
        // survey, or one without questions, leaves the container empty.
        if (savedInstanceState == null && survey != null && !survey.getQuestions().isEmpty()) {
            getSupportFragmentManager().beginTransaction().add(R.id.survey_fragment_container,
                    getIntent().getBooleanExtra("popup", false) ? ConfirmPopupFragment.newInstance(survey) : createPartialPage(survey)).commit();
        }
    }

    /**
     * Chooses the partial page by the first question's type alone; any type other than multiple
     * choice or star rating gets the text page.
     */
    private static Fragment createPartialPage(Survey survey) {
        switch (survey.getQuestions().get(0).getType()) {
            case SurveyQuestion.TYPE_MCQ:
                return PartialMcqFragment.newInstance(survey);
            case SurveyQuestion.TYPE_STAR_RATING:
                return StarRatingPartialFragment.newInstance(survey);
            default:
                return PartialTextFragment.newInstance(survey);
        }
    }

    public Survey getSurvey() {
        return survey;
    }

    public SurveyButtonType getViewType() {
        return viewType;
    }

    public void setViewType(SurveyButtonType viewType, boolean animate) {
        this.viewType = viewType;
        animating = animate;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setPartialMode(boolean partialMode) {
        this.partialMode = partialMode;
    }

    @Override
    public void onSurveyClosed(Survey survey) {
        // Submits the answers before finishing; this is the only exit path that submits them.
        SurveysFetcher.submitAnswers(survey);
        finish();
    }

    @Override
    public void onSurveySkipped(Survey survey) {
        finish();
    }

    @Override
    public void onRateUsClosed(Survey survey) {
        finish();
    }

    public void dismissSurvey(Survey survey) {
        finish();
    }
}
