/*
 * A survey page that adds a themed progress bar and an animated back button. initViews first runs
 * the page setup inherited from SurveyPageFragment, then builds the back-arrow icon, and then
 * tints the progress bar for the theme and the primary colour. onPageSelected and the show, hide
 * and toggle methods set the back button's visibility from the question position and from whether
 * the survey is a store-rating survey. updateProgress animates the bar toward the new position.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.LocaleUtils;

import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import unnamed.ViewAnimations;
import unnamed.ProgressDrawable;
import unnamed.Survey;
import unnamed.SurveyStringIds;
import unnamed.ViewIds;
import unnamed.DrawableIds;
import androidx.core.content.ContextCompat;

/**
 * Survey page fragment with a progress bar and a back button.
 */
public class ProgressSurveyFragment extends SurveyPageFragment {

    @Nullable
    public ProgressBar progressBar;
    @Nullable
    public ImageView backButton;

    /**
     * The arguments are built by SurveyPageFragment.createArguments from the survey and the
     * first-init flag.
     */
    public static ProgressSurveyFragment newInstance(Survey survey, boolean firstInit) {
        Bundle args = SurveyPageFragment.createArguments(survey,firstInit);
        ProgressSurveyFragment fragment = new ProgressSurveyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean showsProgress() {
        return true;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        setupBackButton();
        setupProgressBar();

    }

    /**
     * The arrow is drawn by a white, thin ProgressDrawable and is mirrored in right-to-left
     * locales. The button starts invisible, and its clicks go to this fragment's onClick.
     */
    private void setupBackButton() {
        backButton = (ImageView) findViewById(ViewIds.backButton);
        if (backButton != null && getActivity() != null) {
            ProgressDrawable progressDrawable =
                    new ProgressDrawable(
                            getActivity(),
                            ContextCompat.getColor(getActivity(), android.R.color.white),
                            ProgressDrawable.Thickness.THIN);
            backButton.setImageDrawable(progressDrawable.getCurrent());
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.INVISIBLE);
            backButton.setContentDescription(getString(SurveyStringIds.backButtonDescription));
            if (LocaleUtils.isRTL(getActivity())) {
                progressDrawable.setMirrored(true);
            }
            progressDrawable.setIcon(ProgressDrawable.Icon.ARROW);
        }
    }

    private void setupProgressBar() {
        // If the layout has no progress bar the method stops here. progressBar then stays null,
        // which the other progress methods check before acting.
        if ((progressBar = findViewById(ViewIds.progressBar)) == null) {
            return;
        }

        // The progress drawable must be a LayerDrawable, or this cast throws. Its background layer
        // is replaced with the theme's track, and layer 1 is tinted with the primary colour in
        // SRC_IN mode, so only that layer's own shape takes the colour.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        if (InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight) {
            layerDrawable.setDrawableByLayerId(android.R.id.background, getResources().getDrawable(DrawableIds.progressBackgroundLight));
        } else {
            layerDrawable.setDrawableByLayerId(android.R.id.background, getResources().getDrawable(DrawableIds.progressBackgroundDark));
        }
        layerDrawable.getDrawable(1).setColorFilter(InstabugCore.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * Uses the same InstabugCore primary colour that tints the progress bar.
     */
    @Override
    public int getPrimaryColor() {
        return InstabugCore.getPrimaryColor();
    }

    @Override
    public void onPageSelected(int index, Survey survey) {
        super.onPageSelected(index,survey);
        if (backButton != null) {
            // Outside store-rating surveys, the first question slides the button out and every
            // other question shows it at once, with no animation. In store-rating surveys, the
            // last question slides it out, the first question makes it invisible with no
            // animation, and the rest slide it in.
            if (!survey.isStoreRatingSurvey()) {
                if (isFirstQuestion()) {
                    setBackButtonVisibility(View.INVISIBLE);
                }  else if (isLastQuestion()) {
                    //noinspection ConstantConditions
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    //noinspection ConstantConditions
                    backButton.setVisibility(View.VISIBLE);
                }
            } else if (survey.isStoreRatingSurvey()) {
                if (isLastQuestion()) {
                    setBackButtonVisibility(View.INVISIBLE);
                } else if (isFirstQuestion())  {
                    //noinspection ConstantConditions
                    backButton.setVisibility(View.INVISIBLE); // invisible and unclickable
                } else {
                    setBackButtonVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void hideBackButton() {
        setBackButtonVisibility(View.INVISIBLE);
    }



    @Override
    public void setProgressBarVisibility(int progress) {
        // The argument goes straight to setVisibility, so it must be a View visibility constant.
        if (progressBar == null) {
            return;
        }

        progressBar.setVisibility(progress);
    }

    @Override
    public void showBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the button in only when it is not already visible, so repeated calls do not replay
     * the animation. Any other value, GONE included, slides it out.
     */
    public final void setBackButtonVisibility(int visibility) {
        if (backButton == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            if (backButton.getVisibility() != View.VISIBLE) {
                ViewAnimations.slideIn(backButton);
            }
        } else {
            ViewAnimations.slideOut(backButton);
        }
    }

    @Override
    public void toggleBackButton(boolean isFirst) {
        // true slides the button in; false slides it out.
        setBackButtonVisibility(isFirst ? View.VISIBLE:View.INVISIBLE );
    }

    @Override
    public void updateProgress(int oldIndex, int newIndex) {
        if (progressBar == null) {
            return;
        }
        // The maximum becomes newIndex times 100, and the bar animates from its current progress
        // to (oldIndex + 1) times 100. Example: oldIndex 2 and newIndex 5 give a maximum of 500
        // and a target of 300, reached over 200 ms with a decelerating curve.
        progressBar.setMax(newIndex * 100);


        ObjectAnimator animation =
                ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), ((oldIndex + 1) * 100));
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

}
