/*
 * Builds onboarding pages and pushes them to an OnboardingView. Selecting option 0 shows a single
 * live welcome page that is dismissed after five seconds. Selecting option 1 shows the three-step
 * beta sequence of welcome, how-to-report and finish pages. The invocation events configured in
 * SdkConfig are narrowed to one by getInvocationEvent, and that event picks both the how-to text
 * and the image through getThemeColor. Titles and texts come from the view's localized strings
 * wrapped by placeholder keys. When no view is held they stay null, but the pages are still built.
 */
package unnamed;

import ai.belmetor.bug.onboardingbugreporting.WelcomePage;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.R;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.settings.SdkConfig;
import ai.belmetor.library.util.PlaceHolderUtils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnboardingPresenter extends BasePresenter {

    /**
     * Captured once in the constructor from the base class's view holder; it is null when the base
     * holds no view, so every use checks it first.
     */
    public final OnboardingView view;

    public OnboardingPresenter(OnboardingView view) {
        super(view);
        if (super.view != null) {
            this.view = (OnboardingView) super.view.get();
        } else {
            this.view = null;
        }
    }

    /**
     * Picks the invocation event to describe: the only one if there is just one,
     * otherwise by priority.
     *
     * @param invocationEvents list of invocationEvents
     * @return BelmetorInvocationEvents
     */
    public BelmetorInvocationEvent getInvocationEvent(List<BelmetorInvocationEvent> invocationEvents) {
        // A single configured event wins whatever its priority. Otherwise the priority is SHAKE,
        // then SCREENSHOT, then TWO_FINGER_SWIPE_LEFT, with FLOATING_BUTTON as the fallback. For
        // example [SCREENSHOT, SHAKE] gives SHAKE, and an empty list also gives FLOATING_BUTTON.
        if (invocationEvents.size() == 1) {
            return invocationEvents.get(0);
        } else {
            if (invocationEvents.contains(BelmetorInvocationEvent.SHAKE)) {
                return BelmetorInvocationEvent.SHAKE;
            } else if (invocationEvents.contains(BelmetorInvocationEvent.SCREENSHOT)) {
                return BelmetorInvocationEvent.SCREENSHOT;
            } else if (invocationEvents.contains(BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT)) {
                return BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT;
            } else {
                return BelmetorInvocationEvent.FLOATING_BUTTON;
            }
        }
    }

    /**
     * Called when an option is selected from the dialog.
     * index 1 shows the how-to-report steps,
     * index 0 shows the live welcome message and hides the dialog.
     *
     * @param index the index of the selected option
     */
    public void onOptionSelected(int index) {
        // The progress is hidden for every index, including ones that match no case.
        hideProgress();
        switch (index) {
            case 0:
                // Only index 0 closes the dialog; index 1 leaves it open beneath the pages.
                showLiveWelcome();
                hideDialog();
                break;
            case 1:
                showHowToReport();
                break;
            default:
                break;
        }
    }

    private void hideProgress() {
        if (view != null)
            view.hideProgress();
    }

    private void hideDialog() {
        if (view != null)
            view.hideDialog();
    }

    /**
     * Used to get the supported invocationEvents by choosing the first one used to get the
     * corresponding image
     *
     * @return a list of BelmetorInvocationEvents
     */
    public List<BelmetorInvocationEvent> getInvocationEvents() {
        // A null configuration yields an empty list rather than null, so getInvocationEvent never
        // receives null from here and falls back to FLOATING_BUTTON.
        if (SdkConfig.getInstance().getInvocationEvents() != null) {
            // Arrays.asList returns a fixed-size list backed by the configured array, so callers
            // must not add to or remove from it.
            return Arrays.asList(SdkConfig.getInstance().getInvocationEvents());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * shows the beta welcome steps
     */
    public void showHowToReport() {
        // The pages are built even without a view and are simply dropped in that case.
        List<WelcomePage> pages = buildBetaWelcomeSteps();
        if (view != null)
            view.showPages(pages);
    }

    /**
     * shows the live welcome message and dismisses it after five seconds
     */
    public void showLiveWelcome() {
        List<WelcomePage> pages = buildLiveWelcomeSteps();
        if (view != null) {
            view.showPages(pages);
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one. After 5000 ms it dismisses the view whatever that view is then
            // showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null)
                        view.dismiss();
                }
            }, 5000);
        }
    }

    public final List<WelcomePage> buildBetaWelcomeSteps() {
        // The insertion order here is the order in which the pages are shown.
        List<WelcomePage> steps = new ArrayList<>();
        steps.add(buildWelcomeStep());
        steps.add(buildHowToReportStep());
        steps.add(buildFinishStep());
        return steps;
    }

    public final List<WelcomePage> buildLiveWelcomeSteps() {
        List<WelcomePage> steps = new ArrayList<>();
        steps.add(buildLiveWelcomeStep());
        return steps;
    }

    /**
     * Build the welcome step of the beta welcome message
     *
     * @return the welcome step
     */
    public final WelcomePage buildWelcomeStep() {
        // Both values stay null when there is no view, and the page is still created with them.
        String title = null;
        String text = null;

        if (view != null) {
            title = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_WELCOME_STEP_TITLE,
                    view.getLocalizedString(R.string.ib_str_beta_welcome_step_title)
            );
            text = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_WELCOME_STEP_CONTENT,
                    view.getLocalizedString(R.string.ib_str_beta_welcome_step_content)
            );
        }

        return WelcomePage.create(
                InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight ? WelcomeImages.welcomeLight : WelcomeImages.welcomeDark,
                title,
                text
        );
    }

    public final WelcomePage buildHowToReportStep() {
        String title = null;
        String text = null;

        // The first argument is the theme-dependent image resource that getThemeColor returns for
        // the chosen event, not a colour value.
        int backgroundColor = getThemeColor(getInvocationEvent(getInvocationEvents()));
        if (view != null) {
            title =
                    PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_TITLE,
                            view.getLocalizedString(
                                    R.string.ib_str_beta_welcome_how_to_report_step_title));

            // All four branches use the same placeholder key and differ only in the localized
            // default string tied to the event.
            switch (getInvocationEvent(getInvocationEvents())) {
                case FLOATING_BUTTON:
                    text = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
                            view.getLocalizedString(R.string.ib_str_beta_welcome_how_to_report_step_content_floating)
                    );
                    break;
                case SHAKE:
                    text = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
                            view.getLocalizedString(R.string.ib_str_beta_welcome_how_to_report_step_content_shake)
                    );
                    break;
                case SCREENSHOT:
                    text = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
                            view.getLocalizedString(R.string.ib_str_beta_welcome_how_to_report_step_content_screenshot)
                    );
                    break;
                case TWO_FINGER_SWIPE_LEFT:
                    text = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
                            view.getLocalizedString(R.string.ib_str_beta_welcome_how_to_report_step_content_swipe)
                    );
                default:
                    break;
            }
        }
        return WelcomePage.create(backgroundColor, title, text);
    }

    public final WelcomePage buildLiveWelcomeStep() {
        String title = null;
        String text = null;

        // Same image choice as the how-to step.
        int backgroundColor = getThemeColor(getInvocationEvent(getInvocationEvents()));
        if (view != null) {
            title = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_TITLE,
                    view.getLocalizedString(R.string.ib_str_live_welcome_message_title)
            );
            // Reuses the beta how-to strings as defaults, but under the live-message placeholder
            // key.
            switch (getInvocationEvent(getInvocationEvents())) {
                case FLOATING_BUTTON:
                    text = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_CONTENT,
                            view.getLocalizedString(R.string.ib_str_beta_welcome_how_to_report_step_content_floating)
                    );
                    break;
                case SHAKE:
                    text = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_CONTENT,
                            view.getLocalizedString(R.string.ib_str_beta_welcome_how_to_report_step_content_shake)
                    );
                    break;
                case SCREENSHOT:
                    text = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_CONTENT,
                            view.getLocalizedString(R.string.ib_str_beta_welcome_how_to_report_step_content_screenshot)
                    );
                    break;
                case TWO_FINGER_SWIPE_LEFT:
                    text = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_CONTENT,
                            view.getLocalizedString(R.string.ib_str_beta_welcome_how_to_report_step_content_swipe)
                    );
                default:
                    break;
            }
        }
        // Only this page passes true as the fourth argument to WelcomePage.create.
        return WelcomePage.create(backgroundColor, title, text, true);
    }

    public final WelcomePage buildFinishStep() {
        String title = null;
        String text = null;
        if (view != null) {
            title = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_FINISH_STEP_TITLE,
                    view.getLocalizedString(R.string.ib_str_beta_welcome_finishing_step_title));
            text = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_FINISH_STEP_CONTENT,
                    view.getLocalizedString(R.string.ib_str_beta_welcome_finishing_step_content));
        }
        // Chooses between the finish images by theme, in the same way as the welcome step.
        return WelcomePage.create(
                InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight
                        ? WelcomeImages.finishLight
                        : WelcomeImages.finishDark,
                title,
                text
        );

    }

    /**
     * Returns the theme-dependent image resource for the given invocationEvent.
     *
     * @param invocationEvent The InvocationEvent for which you want to retrieve the image
     * @return the theme dependent image resource
     */
    public final int getThemeColor(BelmetorInvocationEvent invocationEvent) {
        // SHAKE has no case of its own and, like any other unlisted event, falls to the shake
        // images in the default branch. Every branch picks the light variant only for the light
        // theme.
        switch (invocationEvent) {
            case FLOATING_BUTTON:
                return InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight
                        ? WelcomeImages.floatingButtonLight
                        : WelcomeImages.floatingButtonDark;
            case SCREENSHOT:
                return InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight
                        ? WelcomeImages.screenshotLight
                        : WelcomeImages.screenshotDark;
            case TWO_FINGER_SWIPE_LEFT:
                return InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight
                        ? WelcomeImages.swipeLight
                        : WelcomeImages.swipeDark;
            default:
                return InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight
                        ? WelcomeImages.shakeLight
                        : WelcomeImages.shakeDark;
        }
    }
}
