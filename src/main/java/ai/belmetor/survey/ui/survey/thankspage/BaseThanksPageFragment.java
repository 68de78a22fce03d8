package ai.belmetor.survey.ui.survey.thankspage;

import ai.belmetor.survey.ui.survey.GestureSurveyFragment;

import android.os.Bundle;
import android.view.View;

import unnamed.Survey;
import unnamed.SurveyLayoutIds;

/** Last page after the answers: closing it (button, tap or swipe down) reports the survey closed, which sends them. */
public abstract class BaseThanksPageFragment extends GestureSurveyFragment {

    public static ThanksPageFragment newInstance() {
        return new ThanksPageFragment();
    }

    @Override
    public int getLayout() {
        return SurveyLayoutIds.thanksPage;
    }

    @Override
    public void handleCloseClick(Survey survey) {
        close();
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onRefresh() {
        close();
    }

    @Override
    public String getSurveyTag() {
        return null;
    }
}
