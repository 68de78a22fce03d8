/*
 * Shared base for survey question screens hosted in SurveyActivity. At creation it takes the
 * survey from the activity. It then finds the common content, container and title views, rotates
 * the layout for right-to-left locales, and gives the title a TalkBack description with the
 * question's position. showQuestion sets the activity's button view type from the survey's
 * question types and replaces the fragment container with a ProgressSurveyFragment. close()
 * reports the dismissal to the activity. Subclasses supply getSurveyTag and isPartial.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.OrientationUtils;
import ai.belmetor.survey.ui.SurveyActivity;
import com.dranerex.podcastguru.R;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import unnamed.SurveyCallback;
import unnamed.SurveyViewHelper;
import unnamed.SurveyQuestion;
import unnamed.Survey;
import unnamed.SurveyStringIds;
import unnamed.AccessibilityUtils;
import unnamed.ViewIds;
import unnamed.SurveyAnswerListener;
import unnamed.SurveyButtonType;

public abstract class BaseSurveyFragment extends InstabugBaseFragment
        implements View.OnClickListener, SurveyViewHelper.Refreshable {

    @Nullable
    public RelativeLayout contentContainer;
    @Nullable
    public SurveyAnswerListener listener;
    public Survey survey;
    @Nullable
    public SurveyQuestion currentQuestion;
    @Nullable
    public View contentView;
    @Nullable
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }

        // survey is read before super.onCreate runs. It stays null when the host is not a
        // SurveyActivity, which the other methods check for.
        if (getActivity() instanceof SurveyActivity) {
            survey = ((SurveyActivity) getActivity()).getSurvey();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Calls the static SurveyViewHelper.release() on every destroy, before the base class's
        // own teardown.
        SurveyViewHelper.release();
        super.onDestroy();
    }


    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).setAnimating(false);
        }

        if (getContext() != null) {
            contentView = findViewById(ViewIds.surveyContent);
            titleView = view.findViewById(ViewIds.title);
            contentContainer = findViewById(ViewIds.surveyContainer);

            // Under TalkBack the container itself is hidden from the screen reader and made not
            // focusable, so focus goes to its children.
            if (AccessibilityUtils.isTalkBackEnabled() && contentContainer != null) {
                contentContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                contentContainer.setScreenReaderFocusable(false);
            }

            // The skip_rtl_rotation argument lets a caller opt out of the right-to-left flip. If
            // the arguments are absent or lack the key, it counts as false.
            final boolean skipRtlRotation = getArguments() != null && getArguments().getBoolean("skip_rtl_rotation", false);

            // In a right-to-left locale the whole view is rotated 180 degrees. Partial screens are
            // never rotated.
            if (getContext() != null && !isPartial() && !skipRtlRotation && LocaleUtils.isRTL(getContext())) {
                view.setRotation(180);
            }

            // RateUsFragment screens keep their title's content description unchanged.
            if (!(this instanceof ai.belmetor.survey.ui.survey.rateus.RateUsFragment)) {
                updateContentDescription(titleView);
            }
        }
    }

    public void showQuestion(Survey survey, boolean firstInit) {
        if (getActivity() != null && getActivity() instanceof SurveyActivity) {
            if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() > 0) {
                // Three outcomes are possible. Survey type 2, or a first question of type 3, gives
                // PRIMARY. A first question of type 2 gives PRIMARY, switched to SECONDARY as soon
                // as any question has another type. Any other first type gives SECONDARY. Example:
                // question types [2, 2, 1] set PRIMARY, then SECONDARY at the third question. A
                // null or empty question list leaves the view type unchanged.
                if (survey.getType() == 2
                        || survey.getQuestions()
                        .get(0)
                        .getType() == 3) {
                    //noinspection ConstantConditions
                    ((SurveyActivity) getActivity()).setViewType(SurveyButtonType.PRIMARY, true);
                } else if (survey.getQuestions().get(0).getType() == 2) {
                    //noinspection ConstantConditions
                    ((SurveyActivity) getActivity()).setViewType(SurveyButtonType.PRIMARY, true);

                    for (SurveyQuestion question : survey.getQuestions()) {
                        if (question.getType() != 2) {
                            //noinspection ConstantConditions
                            ((SurveyActivity) getActivity()).setViewType(SurveyButtonType.SECONDARY, true);
                            break;
                        }
                    }
                } else {
                    //noinspection ConstantConditions
                    ((SurveyActivity) getActivity()).setViewType(SurveyButtonType.SECONDARY, true);
                }
            }


            // The replacement commits only while the activity is resumed, because committing a
            // transaction after state has been saved throws. Otherwise no fragment is changed. The
            // zero animation ids make the swap happen without a transition.
            if (getActivity() != null && getActivity().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0).replace(R.id.survey_fragment_container, ProgressSurveyFragment.newInstance(survey, firstInit)).commit();
            }

        }
    }

    /**
     * Moves screen-reader focus to the view and announces it as selected; a null view is ignored.
     */
    public void sendAccessibilityFocus(@Nullable View view) {
        if (view != null) {
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, new Bundle());
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }

    public void updateContentDescription(@Nullable TextView titleTextView) {
        // Runs only with TalkBack on, more than one question, and a current question set. The
        // position is 1-based: a current question at index 1 of 5 passes 2, 5 and its title to the
        // format string. A question not found in the list gives indexOf -1, so the position passed
        // is 0.
        if (AccessibilityUtils.isTalkBackEnabled()
                && survey != null
                && survey.getQuestions().size() > 1
                && currentQuestion != null
                && titleTextView != null) {
            titleTextView.setContentDescription(getString(SurveyStringIds.questionProgressDescription,
                    survey.getQuestions().indexOf(currentQuestion) + 1,
                    survey.getQuestions().size(),
                    currentQuestion.getTitle()
            ));
        }
    }

    public void setListener(SurveyAnswerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
        if (survey == null) {
            return;
        }
        showQuestion(survey, false);
    }

    public abstract String getSurveyTag();

    public abstract boolean isPartial();

    @Override
    public void close() {
        if (survey == null) {
            return;
        }

        // A store-rating survey closed from the rate-us prompt reports onRateUsClosed; every other
        // case reports onSurveyClosed. A host that does not implement SurveyCallback receives no
        // report.
        if (survey.isStoreRatingSurvey() && this instanceof ai.belmetor.survey.ui.survey.rateus.RateUsPromptFragment) {
            if (getActivity() instanceof SurveyCallback) {
                ((SurveyCallback) getActivity()).onRateUsClosed(survey);
            }
        } else {
            if (getActivity() instanceof SurveyCallback) {
                ((SurveyCallback) getActivity()).onSurveyClosed(survey);
            }
        }
    }

    public void limitTitleLines() {
        if (getActivity() == null) {
            return;
        }

        if (titleView == null) {
            return;
        }

        // In landscape the title is capped at three lines; in portrait the layout's own limit
        // stays.
        if (OrientationUtils.isInLandscape(getActivity())) {
            titleView.setMaxLines(3);
        }
    }
}
