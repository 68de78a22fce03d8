/*
 * Compound widget that inflates a layout with a label TextView and an EditText into itself, stacks
 * them vertically, and sets the label, initial text, hint, input type and single-line mode from
 * XML attributes. The constructor inflates the layout first so that both child views exist before
 * applyAttributes writes to them. Each getter reads one attribute from the same TypedArray, and
 * applyAttributes recycles that array when it is done.
 */
package ai.belmetor.bug.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.LayoutInflaterProvider;
import unnamed.Layouts;
import unnamed.Styleables;
import unnamed.ViewIds;

public final class InstabugEditText extends LinearLayout {

    public final EditText editText;
    public final TextView labelTextView;

    public InstabugEditText(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0, so no default style is looked up in the theme; only attrs and the
        // theme's own values apply.
        this(context, attrs, 0);
    }

    public InstabugEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflaterProvider.from(context);
        // With attachToRoot true the inflated children are added to this layout and the call
        // returns this widget, so findViewById below searches those children.
        View view = inflater.inflate(Layouts.instabugEditText, this, true);

        setOrientation(LinearLayout.VERTICAL);

        labelTextView = (TextView) view.findViewById(ViewIds.editTextLabel);

        editText = (EditText) view.findViewById(ViewIds.editTextInput);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.instabugEditText, defStyleAttr, 0);

        applyAttributes(typedArray);
    }

    public final EditText getEditText() {
        return editText;
    }

    public final TextView getLabelTextView() {
        return labelTextView;
    }

    /**
     * Recycles the array in finally, even when a setter throws, so a caller must not use the array
     * again after this call.
     */
    public final void applyAttributes(TypedArray typedArray) {
        try {
            editText.setText(getInitialText(typedArray));
            labelTextView.setText(getLabelText(typedArray));
            editText.setInputType(getInputType(typedArray));
            editText.setHint(getHintText(typedArray));
            // Runs after setInputType, so its change to the multi-line flag of a text input type
            // is not overwritten.
            editText.setSingleLine(isSingleLine(typedArray));
        } finally {
            typedArray.recycle();
        }
    }

    public final CharSequence getHintText(TypedArray typedArray) {
        // getText returns null when the attribute is unset; setHint(null) then shows no hint, and
        // setText(null) shows empty text.
        return typedArray.getText(Styleables.instabugEditTextHint);
    }

    public final int getInputType(TypedArray typedArray) {
        // Defaults to TYPE_CLASS_TEXT, plain text input, when the XML gives no input type.
        return typedArray.getInt(Styleables.instabugEditTextInputType, InputType.TYPE_CLASS_TEXT);
    }

    public final CharSequence getLabelText(TypedArray typedArray) {
        return typedArray.getText(Styleables.instabugEditTextLabel);
    }

    public final boolean isSingleLine(TypedArray typedArray) {
        return typedArray.getBoolean(Styleables.instabugEditTextSingleLine, false);
    }

    public final CharSequence getInitialText(TypedArray typedArray) {
        return typedArray.getText(Styleables.instabugEditTextText);
    }
}
