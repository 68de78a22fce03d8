package ai.belmetor.survey.ui.survey.nps.partial;

import ai.belmetor.survey.ui.survey.GestureSurveyFragment;

/** Partial NPS page type; counts as partial in GestureSurveyFragment. */
public abstract class PartialNpsFragment extends GestureSurveyFragment {
}
