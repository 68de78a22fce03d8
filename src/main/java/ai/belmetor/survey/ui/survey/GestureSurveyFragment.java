/*
 * Adds close-button, click and touch-gesture handling on top of BaseSurveyFragment. initViews
 * shows the close button and attaches the touch listener only for dismissible surveys. A click on
 * the close button dismisses the survey, while a click on the container or title re-shows the
 * question. A touch on the container hides the keyboard, goes to SurveyViewHelper, and is fed to a
 * lazily created gesture detector, where a downward swipe closes the survey and a single tap
 * refreshes it.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.survey.ui.SurveyActivity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import unnamed.SoftKeyboardUtils;
import unnamed.SurveyViewHelper;
import unnamed.SwipeGestureListener;
import unnamed.Survey;
import unnamed.SurveyButtonType;
import unnamed.AccessibilityUtils;
import unnamed.ViewIds;

public abstract class GestureSurveyFragment extends BaseSurveyFragment
        implements View.OnTouchListener {

    @Nullable
    public GestureDetector gestureDetector;
    @Nullable
    public ImageView closeButton;

    @Override
    public boolean isPartial() {
        // True only for the four partial screen classes named here. Any other subclass counts as
        // not partial, so it is rotated for right-to-left locales and passes false to
        // SurveyViewHelper.handleTouch.
        return this instanceof ai.belmetor.survey.ui.survey.text.partial.PartialTextFragment ||
                this instanceof ai.belmetor.survey.ui.survey.mcq.partial.PartialMcqFragment ||
                this instanceof ai.belmetor.survey.ui.survey.starrating.partial.StarRatingPartialFragment ||
                this instanceof ai.belmetor.survey.ui.survey.nps.partial.PartialNpsFragment;
    }

    public void setTraversalAfterId(int id) {
        // The traversal order changes only while TalkBack is on and a close button has been found.
        if (AccessibilityUtils.isTalkBackEnabled()
                && closeButton != null) {
            closeButton.setAccessibilityTraversalAfter(id);
        }
    }

    public void handleCloseClick(Survey survey) {
        if (getActivity() != null) {
            // A store-rating prompt reports onRateUsClosed; every other screen dismisses the
            // survey through the activity.
            if (survey.isStoreRatingSurvey() && this instanceof ai.belmetor.survey.ui.survey.rateus.RateUsPromptFragment) {
                ((SurveyActivity) getActivity()).onRateUsClosed(survey);
            } else {
                ((SurveyActivity) getActivity()).dismissSurvey(survey);
            }
        }
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        closeButton = (ImageView) findViewById(ViewIds.closeButton);

        // Without a survey the close button keeps the visibility set in its layout and gets no
        // click listener.
        if (closeButton != null && survey != null) {
            setTraversalAfterId(closeButton.getRootView().getId());
            if (survey.isDismissible()) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(this);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }

        // Touch handling, and with it swipe-to-close, is attached only for dismissible surveys.
        // The click listener is attached whether or not the survey is dismissible.
        if (contentContainer != null) {
            if (survey != null && survey.isDismissible()) {
                contentContainer.setOnTouchListener(this);
            }
            contentContainer.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (survey != null) {
            int id = v.getId();

            if (id == ViewIds.closeButton) {
                handleCloseClick(survey);

            } else if (id == ViewIds.surveyContainer
                    || (id == ViewIds.title && getActivity() != null && ((SurveyActivity) getActivity()).getViewType() != SurveyButtonType.SECONDARY)) {
                showQuestion(survey, false);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (survey == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof SurveyActivity) {


            // Only the partial text screen sets a view type here: PRIMARY when the survey is
            // expanded, otherwise PARTIAL. SurveyViewHelper.resume() runs for any SurveyActivity
            // host.
            if (this instanceof ai.belmetor.survey.ui.survey.text.partial.PartialTextFragment) {
                if (survey.isExpanded()) {
                    //noinspection ConstantConditions
                    ((SurveyActivity) getActivity()).setViewType(SurveyButtonType.PRIMARY, true);
                } else {
                    //noinspection ConstantConditions
                    ((SurveyActivity) getActivity()).setViewType(SurveyButtonType.PARTIAL, false);
                }
            }

            SurveyViewHelper.resume();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getActivity() == null) {
            return false;
        }
        // The keyboard is hidden on every touch, before the event reaches the helper and the
        // detector.
        SoftKeyboardUtils.hideKeyboard(getActivity());

        SurveyViewHelper.handleTouch(v, event, isPartial(), false, this);

        // The detector is built on the first touch that has a context and is then reused. If there
        // is no context, that event skips gesture detection.
        if (gestureDetector == null && getContext() != null) {
            gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(new SwipeGestureListener.SwipeCallback() {
                @Override
                public void onSwipeLeft() {
                    // horizontal swipes are not handled
                }

                @Override
                public void onSwipeRight() {
                    // horizontal swipes are not handled
                }

                @Override
                public void onSwipeDown() {
                    // A downward swipe uses close(), so it reports through the SurveyCallback host
                    // rather than through handleCloseClick.
                    GestureSurveyFragment.this.close();
                }

                @Override
                public void onSwipeUp() {
                    // not handled
                }

                @Override
                public void onSingleTap() {
                    // A single tap re-shows the question through onRefresh.
                    GestureSurveyFragment.this.onRefresh();
                }
            }));
        }

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        // Returning true makes the container consume every touch sequence, so it keeps receiving
        // the later events of each gesture.
        return true;
    }

}
