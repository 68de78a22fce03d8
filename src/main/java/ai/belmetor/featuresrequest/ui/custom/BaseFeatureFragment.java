/*
 * Builds a feature-request screen as a shared toolbar shell with a subclass layout nested inside
 * it. onCreateView inflates the shell, nests the subclass layout, binds the toolbar and then hands
 * the nested view to initViews. bindToolbar rebuilds the action row each time from actionItems,
 * which subclasses fill in addMenuItems. Each action view is tagged with its title resource so
 * findActionView can fetch it later.
 */
package ai.belmetor.featuresrequest.ui.custom;

import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.settings.SettingsManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.IdRes;
import unnamed.LayoutIds;

/**
 * A feature-request screen under a toolbar: the leading action from createToolbarAction, the
 * title from getToolbarTitle and the items addMenuItems puts in actionItems. rootView holds the
 * toolbar; initViews gets the screen's own layout from getLayout.
 */
public abstract class BaseFeatureFragment extends InstabugBaseFragment implements View.OnClickListener {
    /**
     * Filled only by addMenuItems; bindToolbar clears it first, so binding again replaces the
     * items instead of appending to them.
     */
    public ArrayList<ActionItem> actionItems = new ArrayList<>();

    public abstract String getToolbarTitle();

    public abstract ActionItem createToolbarAction();

    public abstract void addMenuItems();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.featureBase, container, false);
        ViewGroup content = rootView.findViewById(IdRes.fragmentContent);
        // Inflating with content as parent but not attached gives the child layout params that
        // match content; the following addView then attaches it.
        View view = inflater.inflate(getLayout(), content, false);
        content.addView(view);
        // The toolbar is bound before initViews, so a subclass can already look up action views
        // with findActionView there.
        bindToolbar();
        initViews(view, savedInstanceState);
        return rootView;
    }

    public void bindToolbar() {
        rootView.findViewById(IdRes.toolbar).setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
        ((TextView) rootView.findViewById(IdRes.toolbarTitle)).setText(getToolbarTitle());
        bindAction((ImageButton) rootView.findViewById(IdRes.toolbarClose), createToolbarAction());
        LinearLayout actions = rootView.findViewById(IdRes.toolbarActions);
        // Both the views and the list are emptied before addMenuItems runs, so each call starts
        // from an empty row.
        actions.removeAllViews();
        actionItems.clear();
        addMenuItems();
        for (ActionItem item : actionItems) {
            if (item.getType() == ActionItem.ItemType.ICON) {
                ImageButton button = new ImageButton(getContext());
                button.setBackground(null);
                actions.addView(bindAction(button, item));
            } else {
                TextView text = new TextView(getContext());
                text.setText(item.getTitleRes());
                text.setOnClickListener(v -> item.getAction().execute());
                // The tag is the boxed title id, so findViewWithTag matches it by value in
                // findActionView.
                text.setTag(item.getTitleRes());
                actions.addView(text);
            }
        }
    }

    /**
     * A null item hides the button, so a null from createToolbarAction removes the leading action.
     * A value of -1 means "none": an item with iconRes -1 and a real titleRes gets a description
     * but no image. The same button is returned so callers can add it straight to a layout.
     */
    private View bindAction(ImageButton button, ActionItem item) {
        if (item == null) {
            button.setVisibility(View.GONE);
            return button;
        }
        if (item.getIconRes() != -1) {
            button.setImageResource(item.getIconRes());
        }
        if (item.getTitleRes() != -1) {
            button.setContentDescription(getLocalizedString(item.getTitleRes()));
        }
        button.setOnClickListener(v -> item.getAction().execute());
        button.setTag(item.getTitleRes());
        return button;
    }

    // The toolbar view of the action item with that title, or null.
    public View findActionView(int titleRes) {
        // The search starts at the toolbar, so it covers the leading button and the action row. It
        // returns null before onCreateView sets rootView, and it returns the first match when two
        // items share a title.
        return rootView == null ? null : rootView.findViewById(IdRes.toolbar).findViewWithTag(titleRes);
    }
}
