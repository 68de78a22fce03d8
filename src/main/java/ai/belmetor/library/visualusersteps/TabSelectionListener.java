/*
 * Turns each tab selection into a repro step labelled tab_selected and titled with the screen
 * name. The step's text is the tab's text, or its zero-based position when the tab has no text, so
 * a textless third tab gives "2".
 */
package ai.belmetor.library.visualusersteps;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

import com.google.android.material.tabs.TabLayout;

/** Adds a repro step each time a tab of a TabLayout on the screen is selected. */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    private final String screenName;

    public TabSelectionListener(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        CharSequence text = tab.getText();
        CoreServiceLocator.getReproStepsProxy().addVisualUserStep(screenName, "tab_selected", screenName,
                text != null ? text.toString() : String.valueOf(tab.getPosition()));
    }

    /**
     * Unselecting a tab or reselecting the current tab records nothing.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
