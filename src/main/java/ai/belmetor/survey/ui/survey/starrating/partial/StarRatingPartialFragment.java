/*
 * Shows a star-rating question in partial mode: the factory packs a survey and its first question
 * into the arguments, onCreate reads the survey back, and initViews switches the host activity to
 * partial mode and reveals the content. Each rating change writes the first question's answer as a
 * whole number and passes the survey to showQuestion.
 */
package ai.belmetor.survey.ui.survey.starrating.partial;

import ai.belmetor.library.util.OrientationUtils;
import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.custom.RatingView;
import ai.belmetor.survey.ui.survey.starrating.StarRatingFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import unnamed.Survey;
import unnamed.SurveyQuestion;

public class StarRatingPartialFragment extends StarRatingFragment {

    /**
     * The survey must have at least one question, because its first one is read here and stored
     * under the question key.
     */
    public static StarRatingPartialFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        bundle.putSerializable("question", survey.getQuestions().get(0));
        StarRatingPartialFragment starRatingPartialFragment = new StarRatingPartialFragment();
        starRatingPartialFragment.setArguments(bundle);
        return starRatingPartialFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    /**
     * @param context is the assigned ratingView
     * @param value is the value by which the user rated the objects
     * @param fromUser whether the rating was made by the user
     */
    @Override
    public void onRatingChanged(RatingView context, float value, boolean fromUser) {

        // the rating view may not be initialized yet
        if(ratingView == null || survey == null || survey.getQuestions() == null || survey.getQuestions().size() == 0) {
            // Ignoring the call while the view or survey is missing, or while the survey has no
            // questions, keeps get(0) below from failing.
            return;
        }

        ratingView.setRating(value, false);
        SurveyQuestion question = survey.getQuestions().get(0);
        // The float is truncated, so a rating of 3.5 is stored as the answer "3".
        question.setAnswer(String.valueOf((int) value));

        showQuestion(survey, false);
    }


    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (getActivity() != null) {
            ((SurveyActivity) getActivity()).setPartialMode(true);
            if (closeButton != null && contentView != null ) {
                contentView.setVisibility(View.VISIBLE);

                if (ratingView != null) {
                    setTraversalAfterId(ratingView.getId());
                }

                if (OrientationUtils.isInLandscape(getActivity()) && ratingView != null) {
                    // use smaller vertical margins in landscape
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ratingView.getLayoutParams();
                    // The cast needs the rating view's parent to be a RelativeLayout; margins are
                    // in pixels, 8 above and 8 below and none at the sides.
                    layoutParams.setMargins(0, 8, 0, 8);
                    ratingView.setLayoutParams(layoutParams);
                    ratingView.requestLayout();
                }
            }
        }
    }
}
