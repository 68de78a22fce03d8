/*
 * Runs a full-screen onboarding walkthrough. onCreate marks onboarding as showing, creates the
 * presenter and reads the welcome state from the intent. bindViews styles the pager, next button
 * and dot indicator and passes that state to the presenter's onOptionSelected, and showPages fills
 * the pager with the pages it is given. Page changes move the selected dot and reveal the next
 * button on the last page. Next, skip and dismiss all end in finish, which plays the exit
 * transition and clears the onboarding-showing flag that onCreate set.
 */
package ai.belmetor.bug.onboardingbugreporting;

import ai.belmetor.bug.view.pagerindicator.DotIndicator;
import ai.belmetor.coreui.base.BaseFragmentActivity;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.ui.custom.InstabugViewPager;
import ai.belmetor.library.util.AttrResolver;
import ai.belmetor.library.util.DrawableUtils;
import ai.belmetor.library.util.LocaleUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import unnamed.AttrRes;
import unnamed.LayoutRes;
import unnamed.OnboardingPresenter;
import unnamed.OnboardingPagerAdapter;
import unnamed.OnboardingView;
import unnamed.ResourceIds2;
import unnamed.ViewAccessibilityUtils;
import unnamed.ColorUtils;
import unnamed.ActivityStyler;
import unnamed.TransitionRes;

public class OnboardingActivity extends BaseFragmentActivity<OnboardingPresenter> implements OnboardingView, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Welcome state read from the intent extra in onCreate; stays 0 when the extra is absent.
     */
    public int welcomeState;
    public InstabugViewPager viewPager;
    public Button button;
    public DotIndicator dotIndicator;
    public OnboardingPagerAdapter adapter;

    /**
     * The int is stored boxed as an Integer, which is Serializable, so onCreate can read it back
     * with getSerializableExtra and cast it to Integer.
     */
    public static Intent newIntent(Context context, int welcomeState) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra("welcome_state", welcomeState);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.lyt_onboarding;
    }

    @Override
    public void bindViews() {
        viewPager = findViewById(ResourceIds2.pager_onboarding);
        if (viewPager != null) {
            DrawableUtils.setColor(viewPager, AttrResolver.getColor(this, AttrRes.background_color));
            viewPager.addOnPageChangeListener(this);
            // Keeps up to two pages on either side of the current one alive instead of recreating
            // them while swiping.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAutoHeight(true);
        }
        button = (Button) findViewById(ResourceIds2.btn_next);

        if (button != null) {
            button.setOnClickListener(this);
            button.setTextColor(SettingsManager.getInstance().getPrimaryColor());
        }
        dotIndicator = (DotIndicator) findViewById(ResourceIds2.dot_indicator);
        if (dotIndicator != null) {
            dotIndicator.setSelectedDotColor(SettingsManager.getInstance().getPrimaryColor());
            dotIndicator.setUnselectedDotColor(ColorUtils.withAlpha(SettingsManager.getInstance().getPrimaryColor(), 80));
        }

        if (viewPager != null && button != null) {
            // Mirror the pager and move the button to the other side for right-to-left locales
            if (LocaleUtils.isRTL(InstabugCore.getLocale(this))) {
                viewPager.setRotation(180);

                // The cast requires the button's layout params to be RelativeLayout params; the
                // rule is added to the existing params, so the button's other layout rules are
                // kept.
                RelativeLayout.LayoutParams nextButtonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                nextButtonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, viewPager.getId());
                button.setLayoutParams(nextButtonLayoutParams);

            } else {
                RelativeLayout.LayoutParams nextButtonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                nextButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, viewPager.getId());
                button.setLayoutParams(nextButtonLayoutParams);
            }
        }

        // Hands the welcome state from the intent to the presenter; both are assigned in onCreate
        // before super.onCreate.
        if (presenter != null) {
            ((OnboardingPresenter) presenter).onOptionSelected(welcomeState);
        }
    }

    @Override
    public void showPages(List pages) {
        // Each call replaces any previous adapter, and the dot count follows the new adapter's
        // page count.
        this.adapter = new OnboardingPagerAdapter(getSupportFragmentManager(), pages);
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
        }
        if (dotIndicator != null) {
            dotIndicator.setNumberOfItems(adapter.getCount());
        }
        updateIndicatorVisibility();
    }

    /**
     * Resets the controls for a fresh page set: the next button starts hidden and the dots show
     * only for more than one page, e.g. 1 page gives no dots, 3 pages give three.
     */
    private void updateIndicatorVisibility() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }

        if (dotIndicator != null) {
            if (adapter != null && adapter.getCount() > 1) {
                dotIndicator.setVisibility(View.VISIBLE);
            } else {
                dotIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (dotIndicator != null) {
            dotIndicator.setSelectedItem(position, true);
        }
        if (button != null) {
            // The next button appears only on the last page of a multi-page set: with 3 pages it
            // shows at position 2; with 1 page, position 0 is last but the count is not above 1,
            // so it stays hidden and only skip can close.
            if (adapter != null && position == adapter.getCount() - 1 && adapter.getCount() > 1) {
                button.setVisibility(View.VISIBLE);
                button.requestFocus();
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout while the user
                // swipes back from the last page.
                button.setVisibility(View.INVISIBLE);
                button.requestFocus(0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public String getLocalizedString(int resId) {
        // Strings come from the locale the SDK is configured with, which can differ from the
        // device locale.
        Locale locale = InstabugCore.getLocale(this);
        return LocaleUtils.getLocaleStringResource(locale, resId, this);
    }

    @Override
    public void bindCloseButton() {
        // Skip shares onClick with next, so either one closes the walkthrough.
        findViewById(ResourceIds2.btn_skip).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public void hideKeyboard() {
        ViewAccessibilityUtils.hideSoftKeyboard(findViewById(android.R.id.content).getRootView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Auto-show is switched off as soon as the walkthrough opens; the showing flag stays true
        // until finish clears it.
        SettingsManager.getInstance().setOnboardingShowing(true);
        SettingsManager.getInstance().setShouldAutoShowOnboarding(false);
        // The presenter and welcome state are set before super.onCreate, so they are ready for
        // anything the base class runs while creating the activity.
        presenter = new OnboardingPresenter(this);

        Serializable serializableExtra;
        // API 33+ offers the type-safe overload
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            serializableExtra = getIntent().getSerializableExtra(
                    "welcome_state",
                    Serializable.class
            );
        } else {
            //noinspection deprecation
            serializableExtra = getIntent().getSerializableExtra("welcome_state");
        }

        if (serializableExtra != null) {
            // The cast holds for intents built by newIntent, which store an int that arrives boxed
            // as Integer.
            welcomeState = (Integer) serializableExtra;
        }
        overridePendingTransition(TransitionRes.enterAnim, TransitionRes.exitAnim);
        super.onCreate(savedInstanceState);
        ActivityStyler.applyStyle(this);
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super, so it replaces the default animation for back
        // navigation.
        super.onBackPressed();
        overridePendingTransition(TransitionRes.enterAnim, TransitionRes.exitAnim);
    }

    @Override
    public void finish() {
        super.finish();
        // Put activity transition here (push away)
        overridePendingTransition(TransitionRes.enterAnim, TransitionRes.exitAnim);
        // Clears the flag set in onCreate; next, skip and dismiss all close through finish, so
        // each of them resets it.
        SettingsManager.getInstance().setOnboardingShowing(false);
    }


    @Override
    public void onClick(View v) {
        // Only next and skip are handled; clicks from any other view are ignored.
        if (v.getId() == ResourceIds2.btn_next || v.getId() == ResourceIds2.btn_skip) {
            finish();
        }
    }
}
