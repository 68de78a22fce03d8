/*
 * Feeds a multiple-choice question's answer options into a grid or list, one row per option, and
 * tracks which single option is chosen. The constructor derives the option texts from the question
 * and preselects any stored answer. getView then styles each recycled row as selected or not and
 * wires up click and accessibility handling. A tap goes through onItemClicked, which stores the
 * index, refreshes all rows and reports the text to the listener. Colors and icons are left to
 * subclasses through abstract hooks, while the shared styling steps stay final here.
 */
package ai.belmetor.survey.ui.survey.mcq;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.AttrResolver;
import ai.belmetor.library.util.DrawableUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccessibilityStateText;
import unnamed.AccessibilityUtils;
import unnamed.AttrIds;
import unnamed.ColorHelper;
import unnamed.SurveyLayoutIds;
import unnamed.McqOption;
import unnamed.SurveyQuestion;
import unnamed.SurveyStringIds;
import unnamed.ViewIds;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public abstract class McqOptionsAdapter extends BaseAdapter {
    /**
     * Index into items of the chosen option, where -1 means nothing is chosen and makes
     * getSelectedItem return null. A value matching no row position leaves every row drawn as
     * unselected.
     */
    public int selectedIndex = -1;

    public final LayoutInflater inflater;
    /**
     * Untyped list of option texts; every read casts its entries to String.
     */
    public final List items;
    public SurveyQuestion question;

    public OptionSelectListener listener;

    /**
     * Called after each tap, once the new index is already stored and the rows refreshed.
     */
    public interface OptionSelectListener {
        void onOptionSelected(View view, String value);
    }

    public Context context;


    /**
     * items must be filled before preselectAnswer, which scans it; the listener is assigned last,
     * and only getView reads it when building click handlers.
     */
    public McqOptionsAdapter(Activity activity, SurveyQuestion question, OptionSelectListener listener) {
        this.context = activity;
        inflater = LayoutInflater.from(activity);
        this.question = question;
        // parse answers, or use default ones.
        items = extractOptions(question);
        // check old checked item if found
        preselectAnswer(question);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the chosen option's text by way of getItem, or null when no option is chosen.
     */
    public String getSelectedItem() {
        if (selectedIndex == -1) {
            return null;
        }

        return getItem(selectedIndex);
    }

    @Override
    public String getItem(int i) {
        // An index past the end, or any index on an empty list, yields the text "null" instead of
        // throwing.
        if (items.isEmpty() || i >= items.size()) {
            return "null";
        }
        return (String) items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Case-insensitive lookup in which the first matching row wins, and null, empty or unmatched
     * input leaves the current selection unchanged. For example, "yes" selects an option "Yes". It
     * sets the field without notifyDataSetChanged, so the change shows only when rows are next
     * drawn.
     */
    public void selectByValue(final String value) {
        if (value == null || value.isEmpty()) {
            return;
        }

        for (int i = 0; i < getCount(); i++) {
            if (value.equalsIgnoreCase(getItem(i))) {
                this.selectedIndex = i;
                return;
            }
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        final View v;

        // A null view means a fresh row: it is inflated and its three subviews are cached in a
        // holder on its tag, so a recycled row skips the lookups. Any subview may be missing from
        // the layout, hence the null checks below.
        if (view == null) {
            holder = new ViewHolder();
            v = inflater.inflate(
                    SurveyLayoutIds.luq_list_item_mcq, null);
            holder.container = v.findViewById(ViewIds.luq_mcq_container);
            holder.label = v.findViewById(ViewIds.luq_mcq_label);
            holder.icon = v.findViewById(ViewIds.luq_mcq_icon);
            v.setTag(holder);
        } else {
            v = view;
            holder = (ViewHolder) view.getTag();
        }


        // set data
        if (!items.isEmpty() && holder.label != null) {
            holder.label.setText((CharSequence) items.get(i));
        }

        // A recycled row still carries the style of the position it last showed, so each call
        // restyles the row one way or the other.
        final boolean checked = i == selectedIndex;

        // set background color
        if (checked) {
            applySelectedStyle(holder);
        } else {
            applyUnselectedStyle(holder);
        }

        // listen to click for accessibility
        if (listener != null && !items.isEmpty()) {
            // Click handlers are attached only while a listener exists and options are present,
            // which is why onItemClicked can call the listener without a check. The label and icon
            // get the same handler so a tap anywhere in the row selects it, and they are hidden
            // from accessibility so the container is read as one item.
            if (holder.container != null) {
                holder.container.setOnClickListener(createClickListener((String) items.get(i), i));
                setupAccessibility(i, holder.container, checked);
            }

            if (holder.label != null) {
                holder.label.setOnClickListener(createClickListener((String) items.get(i), i));
                // disable accessibility on nested views
                holder.label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if (holder.icon != null) {
                holder.icon.setOnClickListener(createClickListener((String) items.get(i), i));
                // disable accessibility on nested views
                holder.icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }


        return v;
    }

    /**
     * Prefers the text of each structured option, in order. If the question has none (null or
     * empty), it falls back to the plain option list, and if that is also null, to a new empty
     * list.
     */
    public final List extractOptions(final SurveyQuestion question) {
        java.util.List<McqOption> mcqOptions = question.getMcqOptions();
        if (mcqOptions != null && !mcqOptions.isEmpty()) {
            List<String> options = new ArrayList<>(mcqOptions.size());
            for (McqOption option : mcqOptions) {
                options.add(option.getText());
            }
            return options;
        }
        List<String> answers = question.getOptions();
        if (answers != null) {
            return answers;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Builds the spoken row text from a formatted string resource with the one-based position, the
     * option count, the option text and the checked-state wording.
     */
    public final String describeOption(Resources resources, int pos, String checkedText, int i) {
        return resources.getString(
                SurveyStringIds.luq_mcq_option_description,
                pos,
                getCount(),
                getItem(i),
                checkedText);
    }

    /**
     * The delegate is replaced on every getView, so the captured position and checked flag always
     * match the row's current data.
     */
    public final void setupAccessibility(final int i, final LinearLayout container, final boolean checked) {
        ViewCompat.setAccessibilityDelegate(container, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Resources resources = host.getResources();
                // Positions are spoken one-based: the third row, i = 2, is read as position 3 of
                // getCount().
                int pos = i + 1;
                String checkedText = AccessibilityStateText.describeChecked(resources, checked);
                String surveyOptionSelectedDesc = describeOption(resources, pos, checkedText, i);

                info.setClickable(true);
                info.setContentDescription(surveyOptionSelectedDesc);
                // 16 is the click action id
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16,
                        resources.getString(SurveyStringIds.luq_mcq_select_action)));
            }
        });
    }


    /**
     * The index is stored and all rows refreshed first. The choice is then announced as the option
     * text followed by a localized suffix, and only after that is the listener told, so it already
     * sees the new selection through getSelectedItem.
     */
    public final void onItemClicked(int i, String text, View view) {
        setSelectedIndex(i);
        AccessibilityUtils.announceForAccessibility(text + " " + view.getResources().getString(SurveyStringIds.luq_mcq_selected_announcement));
        // notify the listener
        listener.onOptionSelected(view, text);
    }

    public final void setSelectedIndex(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
    }

    /**
     * Each handler captures the value and position at bind time; rebinding a recycled row creates
     * fresh handlers.
     */
    public final View.OnClickListener createClickListener(final String value, final int i) {
        return view -> onItemClicked(i, value, view);
    }

    /**
     * Exact, case-sensitive match of the question's stored answer against the options. The first
     * equal entry becomes selected, and a null answer or no match leaves the index at -1.
     */
    public final void preselectAnswer(SurveyQuestion question) {
        if (items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (question.getAnswer() != null && question.getAnswer().equals(items.get(i))) {
                selectedIndex = i;
                return;
            }
        }

    }

    /**
     * The color hooks receive the row holder, but implementations are free to ignore it.
     */
    public abstract int getSelectedBackgroundColor(final ViewHolder holder);

    public abstract int getUnselectedBackgroundColor(final ViewHolder holder);

    public abstract int getSelectedTextColor(final ViewHolder holder);

    public abstract void applySelectedIcon(final ViewHolder holder);

    public abstract void applyUnselectedIcon(final ViewHolder holder);

    /**
     * Caches a row's container, label and icon; any of them is null when the inflated layout lacks
     * that id.
     */
    public static class ViewHolder {
        public LinearLayout container;
        public TextView label;
        public ImageView icon;
    }

    /**
     * Applies the appropriate style to the selected option's view depending on the theme.
     *
     * @param holder the view holder of the selected option
     */
    public final void applySelectedStyle(final ViewHolder holder) {
        // Both branches start from the subclass's selected color: the light theme passes alpha 25
        // to withAlpha, and every other theme passes 50.
        if (InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight) {
            if (holder.container != null) {
                DrawableUtils.setColor(holder.container, ColorHelper.withAlpha(getSelectedBackgroundColor(holder), 25));
            }
        } else {
            if (holder.container != null) {
                DrawableUtils.setColor(holder.container, ColorHelper.withAlpha(getSelectedBackgroundColor(holder), 50));
            }
        }
        if (holder.label != null) {
            holder.label.setTextColor(getSelectedTextColor(holder));
        }

        // Icon handling is left entirely to the subclass, which has to cope with a missing icon
        // itself.
        applySelectedIcon(holder);
    }

    /**
     * Applies the unselected style to an option's view.
     *
     * @param holder the view holder of the not selected option
     */
    public final void applyUnselectedStyle(final ViewHolder holder) {
        if (holder.container != null) {
            DrawableUtils.setColor(holder.container, getUnselectedBackgroundColor(holder));
        }
        // The unselected text color comes from a theme attribute rather than a subclass hook, and
        // it is skipped when context is null.
        if (context != null && holder.label != null) {
            holder.label.setTextColor(AttrResolver.resolveAttributeColor(context, AttrIds.luq_unselected_text_color));
        }
        applyUnselectedIcon(holder);
    }
}
