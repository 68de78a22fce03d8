package ai.belmetor.survey.ui.survey.rateus;

import ai.belmetor.survey.ui.survey.GestureSurveyFragment;

/** Store-rating page type; BaseSurveyFragment skips its title description. */
public abstract class RateUsFragment extends GestureSurveyFragment {
}
