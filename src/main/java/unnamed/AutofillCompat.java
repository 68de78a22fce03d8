/*
 * Exposes Android autofill ViewStructure setters and AutofillValue queries as final methods on one
 * shared object. Each method forwards its arguments unchanged to the framework call of the same
 * name. Code building a virtual autofill tree reaches them through the static instance field. No
 * state is kept between calls.
 */
package unnamed;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

public final class AutofillCompat {
    /**
     * The one shared instance; the class keeps no fields of its own.
     */
    public static final AutofillCompat instance = new AutofillCompat();

    public final void setVisibility(ViewStructure structure, int visibility) {
        structure.setVisibility(visibility);
    }

    /**
     * The framework throws if the value is not a text value, so check isText first.
     */
    public final CharSequence getTextValue(AutofillValue autofillValue) {
        return autofillValue.getTextValue();
    }

    /**
     * Returns the index where the new child slots start: a structure with 2 children and count 3
     * returns 2, and slots 2 to 4 are then available to newChild.
     */
    public final int addChildCount(ViewStructure structure, int count) {
        return structure.addChildCount(count);
    }

    public final AutofillValue createTextValue(String text) {
        return AutofillValue.forText(text);
    }

    public final boolean isDate(AutofillValue autofillValue) {
        return autofillValue.isDate();
    }

    public final boolean isList(AutofillValue autofillValue) {
        return autofillValue.isList();
    }

    public final boolean isText(AutofillValue autofillValue) {
        return autofillValue.isText();
    }

    public final boolean isToggle(AutofillValue autofillValue) {
        return autofillValue.isToggle();
    }

    /**
     * index must lie within the child count reserved earlier through addChildCount.
     */
    public final ViewStructure newChild(ViewStructure structure, int index) {
        return structure.newChild(index);
    }

    public final void setAutofillHints(ViewStructure structure, String[] hints) {
        structure.setAutofillHints(hints);
    }

    /**
     * Marks this node as a virtual child, identified by virtualId, under the given parent view's
     * autofill id.
     */
    public final void setAutofillId(ViewStructure structure, AutofillId parentId, int virtualId) {
        structure.setAutofillId(parentId, virtualId);
    }

    /**
     * type is one of the View.AUTOFILL_TYPE_* constants and should match the kind of AutofillValue
     * set later.
     */
    public final void setAutofillType(ViewStructure structure, int type) {
        structure.setAutofillType(type);
    }

    public final void setAutofillValue(ViewStructure structure, AutofillValue autofillValue) {
        structure.setAutofillValue(autofillValue);
    }

    public final void setCheckable(ViewStructure structure, boolean checkable) {
        structure.setCheckable(checkable);
    }

    public final void setChecked(ViewStructure structure, boolean checked) {
        structure.setChecked(checked);
    }

    public final void setClassName(ViewStructure structure, String className) {
        structure.setClassName(className);
    }

    public final void setClickable(ViewStructure structure, boolean clickable) {
        structure.setClickable(clickable);
    }

    public final void setContentDescription(ViewStructure structure, CharSequence charSequence) {
        structure.setContentDescription(charSequence);
    }

    public final void setDataIsSensitive(ViewStructure structure, boolean sensitive) {
        structure.setDataIsSensitive(sensitive);
    }

    /**
     * left and top are relative to the parent, scrollX and scrollY are this node's scroll offsets,
     * and width and height are its size, all in pixels.
     */
    public final void setDimens(ViewStructure structure, int left, int top, int scrollX, int scrollY, int width, int height) {
        structure.setDimens(left, top, scrollX, scrollY, width, height);
    }

    public final void setEnabled(ViewStructure structure, boolean enabled) {
        structure.setEnabled(enabled);
    }

    public final void setFocusable(ViewStructure structure, boolean focusable) {
        structure.setFocusable(focusable);
    }

    public final void setFocused(ViewStructure structure, boolean focused) {
        structure.setFocused(focused);
    }

    /**
     * Reports the view's resource id together with the package, type and entry names of that
     * resource.
     */
    public final void setId(ViewStructure structure, int id, String packageName, String typeName, String entryName) {
        structure.setId(id, packageName, typeName, entryName);
    }

    /**
     * inputType takes android.text.InputType flag values, as a TextView does.
     */
    public final void setInputType(ViewStructure structure, int inputType) {
        structure.setInputType(inputType);
    }

    public final void setLongClickable(ViewStructure structure, boolean longClickable) {
        structure.setLongClickable(longClickable);
    }

    public final void setSelected(ViewStructure structure, boolean selected) {
        structure.setSelected(selected);
    }

    public final void setText(ViewStructure structure, CharSequence charSequence) {
        structure.setText(charSequence);
    }
}
