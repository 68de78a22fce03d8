/*
 * Page for a star-rating question. The question comes in through newInstance's arguments, and
 * initViews binds the rating view. onViewCreated restores a saved answer into the view. Each
 * rating change writes the whole star count back into the question and notifies the optional
 * listener. getSurveyTag reports the current count, or null with no rating, which the survey pager
 * checks before moving on.
 */
package ai.belmetor.survey.ui.survey.starrating;

import ai.belmetor.survey.ui.custom.RatingView;
import ai.belmetor.survey.ui.survey.GestureSurveyFragment;

import android.os.Bundle;
import android.view.View;

import unnamed.SurveyLayoutIds;
import unnamed.SurveyAnswerListener;
import unnamed.SurveyQuestion;
import unnamed.ViewIds;

/** Star rating question: the chosen number of stars is the answer, as a whole-number string. */
public class StarRatingFragment extends GestureSurveyFragment implements RatingView.OnRatingChangeListener {
    public RatingView ratingView;

    /**
     * The listener is set on the instance rather than put in the arguments; the question and both
     * flags go into the arguments under their keys.
     */
    public static StarRatingFragment newInstance(boolean shouldChangeContainerHeight, SurveyQuestion question, SurveyAnswerListener listener,
                                                 boolean skipRtlRotation) {
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putBoolean("should_change_container_height", shouldChangeContainerHeight);
        args.putBoolean("skip_rtl_rotation", skipRtlRotation);
        StarRatingFragment fragment = new StarRatingFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps currentQuestion and the listener across configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            currentQuestion = (SurveyQuestion) getArguments().getSerializable("question");
        }
    }

    @Override
    public int getLayout() {
        return SurveyLayoutIds.starRating;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ratingView = view.findViewById(ViewIds.ratingView);
        if (ratingView != null) {
            ratingView.setListener(this);
        }
        limitTitleLines();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (currentQuestion == null || titleView == null || ratingView == null) {
            return;
        }
        if (currentQuestion.getTitle() != null) {
            titleView.setText(currentQuestion.getTitle());
        }
        // A stored answer such as "3" becomes 3.0f; a missing or empty answer leaves the view at
        // its default.
        if (currentQuestion.getAnswer() != null && !currentQuestion.getAnswer().isEmpty()) {
            ratingView.setRating(Float.parseFloat(currentQuestion.getAnswer()), false);
        }
    }

    /**
     * Truncates to whole stars, so 3.7 is stored as "3". fromUser is not checked, so changes made
     * by code are handled the same way.
     */
    @Override
    public void onRatingChanged(RatingView view, float value, boolean fromUser) {
        if (currentQuestion != null) {
            currentQuestion.setAnswer(String.valueOf((int) value));
            if (listener != null) {
                listener.onAnswerChanged(currentQuestion);
            }
        }
    }

    @Override
    public String getSurveyTag() {
        // A rating of 4.0 gives "4"; a rating of 0, or no view, gives null, and the next button
        // then does nothing.
        return ratingView != null && ratingView.getRating() > 0 ? String.valueOf((int) ratingView.getRating()) : null;
    }
}
