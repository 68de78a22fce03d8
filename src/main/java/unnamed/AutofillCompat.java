package unnamed;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

/**
 * Stateless forwarders to the platform autofill APIs, shared through one instance. Each method
 * passes its arguments through unchanged and does no checks of its own.
 */
public final class AutofillCompat {
    public static final AutofillCompat instance = new AutofillCompat();

    public final void setVisibility(ViewStructure structure, int i) {
        structure.setVisibility(i);
    }

    /**
     * The platform throws IllegalStateException here if the value is not a text value, so check
     * isText first.
     */
    public final CharSequence getTextValue(AutofillValue autofillValue) {
        return autofillValue.getTextValue();
    }

    /**
     * Returns the index of the first child added. Use that index with newChild.
     */
    public final int addChildCount(ViewStructure structure, int i) {
        return structure.addChildCount(i);
    }

    public final AutofillValue createTextValue(String str) {
        return AutofillValue.forText(str);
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
     * The index must be within the child count set through addChildCount.
     */
    public final ViewStructure newChild(ViewStructure structure, int i) {
        return structure.newChild(i);
    }

    public final void setAutofillHints(ViewStructure structure, String[] strArr) {
        structure.setAutofillHints(strArr);
    }

    /**
     * The first argument is the parent's id. The int is the virtual child id under that parent.
     */
    public final void setAutofillId(ViewStructure structure, AutofillId autofillId, int i) {
        structure.setAutofillId(autofillId, i);
    }

    public final void setAutofillType(ViewStructure structure, int i) {
        structure.setAutofillType(i);
    }

    public final void setAutofillValue(ViewStructure structure, AutofillValue autofillValue) {
        structure.setAutofillValue(autofillValue);
    }

    public final void setCheckable(ViewStructure structure, boolean z) {
        structure.setCheckable(z);
    }

    public final void setChecked(ViewStructure structure, boolean z) {
        structure.setChecked(z);
    }

    public final void setClassName(ViewStructure structure, String str) {
        structure.setClassName(str);
    }

    public final void setClickable(ViewStructure structure, boolean z) {
        structure.setClickable(z);
    }

    public final void setContentDescription(ViewStructure structure, CharSequence charSequence) {
        structure.setContentDescription(charSequence);
    }

    /**
     * Marks the data as sensitive so the autofill service treats it accordingly.
     */
    public final void setDataIsSensitive(ViewStructure structure, boolean z) {
        structure.setDataIsSensitive(z);
    }

    /**
     * The arguments are left, top, scrollX, scrollY, width and height, in that order.
     */
    public final void setDimens(ViewStructure structure, int i, int i2, int i3, int i4, int i5, int i6) {
        structure.setDimens(i, i2, i3, i4, i5, i6);
    }

    public final void setEnabled(ViewStructure structure, boolean z) {
        structure.setEnabled(z);
    }

    public final void setFocusable(ViewStructure structure, boolean z) {
        structure.setFocusable(z);
    }

    public final void setFocused(ViewStructure structure, boolean z) {
        structure.setFocused(z);
    }

    /**
     * The arguments are the resource id, package, type and entry names, in that order.
     */
    public final void setId(ViewStructure structure, int i, String str, String str2, String str3) {
        structure.setId(i, str, str2, str3);
    }

    public final void setInputType(ViewStructure structure, int i) {
        structure.setInputType(i);
    }

    public final void setLongClickable(ViewStructure structure, boolean z) {
        structure.setLongClickable(z);
    }

    public final void setSelected(ViewStructure structure, boolean z) {
        structure.setSelected(z);
    }

    public final void setText(ViewStructure structure, CharSequence charSequence) {
        structure.setText(charSequence);
    }
}
