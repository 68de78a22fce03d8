/*
 * Builds one question page per survey question, puts them in a ViewPager and drives navigation
 * with a next button whose label and progress follow the selected page. onCreate reads the survey
 * stored by createArguments, and initViews finds the button and pager. onViewCreated then builds
 * the pages, picks the start page and attaches the adapter and the page listener. Each page change
 * updates currentIndex, which onClick and the first/last checks read. Moving forward needs a
 * non-null survey tag from the current page; on the last page it replaces the activity's survey
 * container with the thanks page.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.survey.ui.survey.mcq.McqSurveyFragment;
import ai.belmetor.survey.ui.survey.starrating.StarRatingFragment;
import ai.belmetor.survey.ui.survey.text.BaseTextFragment;
import ai.belmetor.survey.ui.survey.thankspage.BaseThanksPageFragment;
import com.dranerex.podcastguru.R;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.Survey;
import unnamed.SurveyLayoutIds;
import unnamed.SurveyStringIds;
import unnamed.SurveyPagerAdapter;
import unnamed.SurveyQuestion;
import unnamed.ViewIds;

/**
 * The full survey: one page per question in a pager, with back and next buttons; the last page's
 * button shows the thanks page. A first opening starts on the first question, a later one on the
 * first unanswered question.
 */
public abstract class SurveyPageFragment extends InstabugBaseFragment implements View.OnClickListener {
    public Survey survey;
    public List<BaseSurveyFragment> pages;
    public ViewPager pager;
    public Button nextButton;
    /**
     * Index of the selected page; it is set only through onPageSelected and is 0 until then.
     */
    public int currentIndex;

    /**
     * The keys survey and first_init must match the ones read in onCreate and onViewCreated.
     */
    public static Bundle createArguments(Survey survey, boolean firstInit) {
        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        args.putBoolean("first_init", firstInit);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public int getLayout() {
        return SurveyLayoutIds.surveyPage;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        nextButton = findViewById(ViewIds.nextButton);
        pager = findViewById(ViewIds.pager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (survey == null || pager == null) {
            return;
        }
        // One page per question, in question order, so a page index equals its question index.
        pages = new ArrayList<>();
        List<SurveyQuestion> questions = survey.getQuestions();
        // Becomes the index of the first question with no answer; it stays -1 while none is found.
        int start = -1;
        for (int i = 0; i < questions.size(); i++) {
            pages.add(createPage(questions.get(i)));
            if (start == -1 && questions.get(i).getAnswer() == null) {
                start = i;
            }
        }
        // A first opening always starts at 0; otherwise the start is the first unanswered
        // question, or the last page if all are answered. Example: with 4 questions and answers on
        // 0 and 1, start is 2; with all 4 answered it is 3; with an empty list it is max(0, -1) =
        // 0.
        if (getArguments() != null && getArguments().getBoolean("first_init")) {
            start = 0;
        } else if (start == -1) {
            start = Math.max(0, questions.size() - 1);
        }
        if (nextButton != null) {
            nextButton.setBackgroundColor(getPrimaryColor());
            nextButton.setOnClickListener(this);
        }
        // The progress bar shows only when the subclass asks for it and there are at least two
        // pages.
        setProgressBarVisibility(showsProgress() && pages.size() > 1 ? View.VISIBLE : View.GONE);
        pager.setAdapter(new SurveyPagerAdapter(getChildFragmentManager(), pages));
        // The page listener is added only afterwards, so the start page is announced by the direct
        // call on the next line.
        pager.setCurrentItem(start, false);
        onPageSelected(start, survey);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SurveyPageFragment.this.onPageSelected(position, survey);
            }
        });
    }

    /**
     * Multiple-choice and star-rating questions get their own page types, and every other type
     * falls back to a text page. Each page is created with no answer listener and both flags
     * false.
     */
    public BaseSurveyFragment createPage(SurveyQuestion question) {
        switch (question.getType()) {
            case SurveyQuestion.TYPE_MCQ:
                return McqSurveyFragment.newInstance(false, question, null, false);
            case SurveyQuestion.TYPE_STAR_RATING:
                return StarRatingFragment.newInstance(false, question, null, false);
            default:
                return BaseTextFragment.newInstance(false, question, null, false);
        }
    }

    /**
     * The button reads submit on the last page and next elsewhere; with 3 pages, index 2 gives
     * submit and index 0 or 1 gives next. pages must already be built when this runs.
     */
    public void onPageSelected(int index, Survey survey) {
        currentIndex = index;
        if (nextButton != null) {
            nextButton.setText(getLocalizedString(isLastQuestion() ? SurveyStringIds.submit : SurveyStringIds.next));
        }
        updateProgress(index, pages.size());
    }

    public boolean isFirstQuestion() {
        return currentIndex == 0;
    }

    public boolean isLastQuestion() {
        // False before the pages exist.
        return pages != null && currentIndex == pages.size() - 1;
    }

    /**
     * Does nothing until the pager is set. Back moves one page left unless on the first page. Next
     * acts only when the current page's survey tag is non-null (for a star-rating page, a rating
     * above zero). On the last page it swaps in the thanks page, but only while attached to an
     * activity.
     */
    @Override
    public void onClick(View v) {
        if (pager == null) {
            return;
        }
        if (v.getId() == ViewIds.backButton && !isFirstQuestion()) {
            pager.setCurrentItem(currentIndex - 1, true);
        } else if (v.getId() == ViewIds.nextButton && pages.get(currentIndex).getSurveyTag() != null) {
            if (isLastQuestion()) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.survey_fragment_container, BaseThanksPageFragment.newInstance()).commit();
                }
            } else {
                pager.setCurrentItem(currentIndex + 1, true);
            }
        }
    }

    public abstract boolean showsProgress();

    public abstract int getPrimaryColor();

    public abstract void hideBackButton();

    public abstract void setProgressBarVisibility(int visibility);

    public abstract void showBackButton();

    public abstract void toggleBackButton(boolean isFirst);

    public abstract void updateProgress(int oldIndex, int newIndex);
}
