/*
 * Shows a multi-choice dialog listing languages with their counts, where a checked item means the
 * language is shown and an unchecked one means it is filtered out. Each toggle updates the
 * caller's filter set in place and reports the change to an optional listener at once, so the Done
 * button only has to close the dialog. Item positions in the dialog follow the key order of the
 * counts map, and that same order maps a clicked position back to its language.
 */
package com.dranerex.podcastguru.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.util.settings.LanguageCode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class LanguagFilterDialogFragment extends DialogFragment {

    /**
     * The LinkedHashMap key order fixes the dialog item order, and onLanguageToggled relies on
     * that order to find which language was clicked.
     */
    private final LinkedHashMap<String, Integer> languageCounts;
    /**
     * This is the caller's set, not a copy, so changes made here are seen by the caller even
     * without a listener.
     */
    private final Set<String> filteredLanguages;
    private final LanguageSelectionListener listener;

    /**
     * Used by the fragment manager when it recreates the dialog; the counts, the filter set and
     * the listener are not kept, so the recreated dialog lists no languages.
     */
    public LanguagFilterDialogFragment() {
        this(new LinkedHashMap<>(), new HashSet<>(), null);
    }

    public LanguagFilterDialogFragment(LinkedHashMap<String, Integer> languageCounts, Set<String> filteredLanguages,
                                       LanguageSelectionListener listener) {
        super();
        this.languageCounts = languageCounts;
        this.filteredLanguages = filteredLanguages;
        this.listener = listener;
    }

    /**
     * The listener may be null, as it is after the no-arg constructor, so each callback is
     * guarded. Example: with keys [en, de, fr], unchecking position 1 adds "de" to the set and
     * calls onLanguageFiltered("de").
     */
    private void onLanguageToggled(DialogInterface dialog, int which, boolean isChecked) {
        // The key array is rebuilt on each toggle, so it matches the dialog only while the map is
        // unchanged since onCreateDialog.
        String language = languageCounts.keySet().toArray(new String[0])[which];
        if (isChecked) {
            filteredLanguages.remove(language);
            if (listener != null) {
                listener.onLanguageUnfiltered(language);
            }
        } else {
            filteredLanguages.add(language);
            if (listener != null) {
                listener.onLanguageFiltered(language);
            }
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // items and checkedItems are parallel arrays indexed in map key order.
        CharSequence[] items = new CharSequence[languageCounts.keySet().size()];
        boolean[] checkedItems = new boolean[languageCounts.keySet().size()];
        int i = 0;
        for (String lang : languageCounts.keySet()) {
            LanguageCode languageCode;
            try {
                // Keys are upper-cased to match enum constant names. Any key that is not a
                // constant makes dialog creation throw, so every key in the map must be a
                // supported language.
                languageCode = LanguageCode.valueOf(lang.toUpperCase());
            } catch (Exception e) {
                throw new RuntimeException(lang + " is not a supported language for filtering");
            }
            String langDisplay = languageCode.getDisplayName();
            // The "un" code is shown with the localized "other" string instead of its display
            // name.
            if ("un".equals(languageCode.getCode())) {
                langDisplay = getString(R.string.other);
            }
            // The label is the display name followed by the count in brackets, so a count of 12
            // gives "<name> (12)".
            items[i] = langDisplay + " (" + languageCounts.get(lang) + ")";
            checkedItems[i] = !filteredLanguages.contains(lang);
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.select_languages))
                .setMultiChoiceItems(items, checkedItems,
                        (dialog, which, isChecked) -> onLanguageToggled(dialog, which, isChecked));
        builder.setPositiveButton(R.string.done, LanguagFilterDialogFragment::dismissDialog);

        return builder.create();
    }

    public interface LanguageSelectionListener {
        void onLanguageFiltered(@NonNull String language);
        void onLanguageUnfiltered(@NonNull String language);
    }
}
