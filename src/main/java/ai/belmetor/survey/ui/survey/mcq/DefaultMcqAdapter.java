/*
 * Supplies the concrete colors and icons for multiple-choice option rows: the selected state takes
 * the core primary color, and every other value comes from a themed attribute resolved against the
 * adapter's context. The base adapter calls these hooks from its selected and unselected styling,
 * and adds transparency to the selected background itself.
 */
package ai.belmetor.survey.ui.survey.mcq;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.AttrResolver;

import android.app.Activity;

import unnamed.AttrIds;
import unnamed.DrawableIds;
import unnamed.SurveyQuestion;

public class DefaultMcqAdapter extends McqOptionsAdapter {

    public DefaultMcqAdapter(Activity activity, SurveyQuestion question, McqOptionsAdapter.OptionSelectListener listener) {
        super(activity, question, listener);
    }

    @Override
    public int getSelectedBackgroundColor(final ViewHolder holder) {
        // The holder is ignored, so every selected row starts from one shared color, which the
        // base class then passes through withAlpha before painting.
        return InstabugCore.getPrimaryColor();
    }

    @Override
    public int getUnselectedBackgroundColor(final ViewHolder holder) {
        return AttrResolver.resolveAttributeColor(context, AttrIds.luq_unselected_background_color);
    }

    @Override
    public int getSelectedTextColor(final ViewHolder holder) {
        return AttrResolver.resolveAttributeColor(context, AttrIds.luq_selected_text_color);
    }

    @Override
    public void applySelectedIcon(final ViewHolder holder) {
        if (holder.icon != null) {
            // Tinting with the same primary color keeps the selected icon matched to the selected
            // row background.
            holder.icon.setColorFilter(InstabugCore.getPrimaryColor());
            holder.icon.setImageResource(DrawableIds.luq_ic_option_selected);
        }
    }

    @Override
    public void applyUnselectedIcon(final ViewHolder holder) {
        if (holder.icon != null) {
            holder.icon.setColorFilter(AttrResolver.resolveAttributeColor(context, AttrIds.luq_unselected_icon_color));
            holder.icon.setImageResource(DrawableIds.luq_ic_option_unselected);
        }
    }
}
