/*
 * A generic single-field prompt configured by tag, title, hint and input type. The tag is returned
 * with the value, so one parent can tell several prompts apart. The OK handler is replaced in
 * onShow, so the dialog stays open unless a value is delivered.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import unnamed.SoftAssertions;

public class SimpleInputDialogFragment extends DialogFragment {

    public interface ValueSetListener {
        void onValueSet(String tag, String value);
    }

    /**
     * android_input_type is applied to the EditText as its input type, and tag is returned
     * unchanged in onValueSet.
     */
    public static SimpleInputDialogFragment newInstance(@NonNull String tag, @NonNull String title, @NonNull String hint, int android_input_type) {
        SimpleInputDialogFragment frag = new SimpleInputDialogFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("title", title);
        args.putString("hint", hint);
        args.putInt("input_type", android_input_type);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Must be non-null, which holds only when the fragment was built with newInstance.
        final Bundle arguments = getArguments();
        final String tag = arguments.getString("tag");
        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setView(R.layout.dialog_simple_input)
                .setTitle(arguments.getString("title"))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                })
                .create();

        // The EditText exists only after show, so input type, hint and focus are applied here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                EditText view = ((AlertDialog) dialogInterface).findViewById(R.id.edit);
                view.setInputType(arguments.getInt("input_type"));
                view.setHint(arguments.getString("hint"));
                view.requestFocus();
                Window window = dialog.getWindow();
                if (window!=null) {
                    // Forces the keyboard open together with the focus request above.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                // Replacing the click listener stops AlertDialog from dismissing automatically.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SimpleInputDialogFragment frag = SimpleInputDialogFragment.this;
                        Fragment parent = frag.getParentFragment();
                        // Only a parent fragment can receive the value; the activity is never
                        // tried. Otherwise SoftAssertions.fail is called and the dialog stays open.
                        if (parent instanceof SimpleInputDialogFragment.ValueSetListener) {
                            SimpleInputDialogFragment.ValueSetListener newValueSetListener = (SimpleInputDialogFragment.ValueSetListener) parent;
                            EditText editText = (EditText) ((AlertDialog) dialogInterface).findViewById(R.id.edit);
                            // Null text becomes an empty string; the value is neither trimmed nor
                            // checked, so empty input is delivered.
                            newValueSetListener.onValueSet(tag, editText.getText() != null ? editText.getText().toString() : "");
                            frag.dismiss();
                        } else {
                            SoftAssertions.fail("Calling fragment must implement OnValueSetListener interface");
                        }
                    }
                });
            }
        });

        return dialog;
    }
}
