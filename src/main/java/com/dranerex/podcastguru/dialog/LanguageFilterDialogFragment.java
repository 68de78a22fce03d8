/*
 * Builds a multi-choice list from a map of language codes to counts. newInstance flattens the map
 * into an ArrayList of Pair in the map's iteration order, so row positions match list positions
 * and a click index leads back to the same code. Each toggle updates mFilteredLanguages at once
 * and reports the code to a listener resolved in onCreate, parent fragment first and then
 * activity. The Done button only dismisses; no summary result is sent.
 */
package com.dranerex.podcastguru.dialog;

import kotlin.Pair;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.Language;
import unnamed.ErrorReporter;

/**
 * Multi-choice list of languages with their counts. A checked item is in the filtered set, the
 * languages shown; with none checked every language shows.
 */
public class LanguageFilterDialogFragment extends DialogFragment {
    /**
     * Each toggle fires one of these immediately with the language code, not the displayed name.
     */
    public interface LanguageFilterListener {
        void onLanguageSelected(String language);

        void onLanguageDeselected(String language);
    }

    public List mAvailableLanguages;
    public Set mFilteredLanguages;
    public LanguageFilterListener mListener;

    /**
     * filteredLanguages must hold the same codes as the map keys, or no row starts checked.
     */
    public static LanguageFilterDialogFragment newInstance(LinkedHashMap<String, Integer> languages, HashSet<String> filteredLanguages) {

        LanguageFilterDialogFragment frag = new LanguageFilterDialogFragment();
        Bundle args = new Bundle();

        // Convert the map to a serializable list of Pair (language code and count).
        ArrayList<Pair> langAndCount = languages.entrySet().stream()
                        .map(e -> new Pair(e.getKey(), e.getValue()))
                        .collect(Collectors.toCollection(ArrayList::new));
        args.putSerializable("available_languages", langAndCount);
        args.putSerializable("filtered_languages", filteredLanguages);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null parent is turned into an exception so the catch falls back to the activity; a
        // parent of the wrong type fails the cast and lands in the same catch.
        try {
            mListener = (LanguageFilterListener) getParentFragment();
            if (mListener == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            try {
                // A null activity casts without error and leaves mListener null, so later
                // callbacks are skipped by the null checks; an activity of the wrong type is
                // reported and also leaves it null.
                mListener = (LanguageFilterListener) getActivity();
            } catch (ClassCastException e2) {
                ErrorReporter.report(new IllegalStateException("Calling activity or fragment must implement OnLanguageFiltersSelectedListener interface", e2));
                return;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        mAvailableLanguages = (List) args.getSerializable("available_languages");
        mFilteredLanguages = (Set) args.getSerializable("filtered_languages");

        // Both arrays are indexed like mAvailableLanguages, so row i is the Pair at i.
        CharSequence[] strings = new CharSequence[mAvailableLanguages.size()];
        boolean[] enabledLangs = new boolean[mAvailableLanguages.size()];
        int index = 0;
        for (Object o : mAvailableLanguages) {
            Pair pair = (Pair) o;
            String langName;

            String code = (String) pair.getFirst();

            boolean isOther = false;

            // Map the language code back to the language name; "un" is the ISO code used for "other".
            Language language;
            try {
                // Codes are upper-cased to match enum constant names, so "en" looks up EN; a code
                // with no constant aborts dialog creation with a RuntimeException.
                language = Language.valueOf(code.toUpperCase());
            } catch (Exception e) {
                throw new RuntimeException(code + " is not a supported language for filtering");
            }

            langName = language.getNativeName();
            isOther = "un".equals(language.getLanguageCode());

            if (isOther) {
                langName = getString(R.string.other);
            }

            // The count follows the name in parentheses, so a language named X with count 12 shows
            // as "X (12)".
            strings[index] = langName + " (" + pair.getSecond() + ")";

            enabledLangs[index] = mFilteredLanguages.contains(code);

            index++;
        }

        final LanguageFilterDialogFragment thisFrag = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog dialog = builder.setTitle(getString(R.string.select_languages))
                .setMultiChoiceItems(strings, enabledLangs, (d, which, isChecked) -> {
                    // which is the row index and so recovers the code from the same list the
                    // arrays were built from.
                    String language = (String) ((Pair) mAvailableLanguages.get(which)).getFirst();
                    Set<String> set = thisFrag.mFilteredLanguages;
                    if (isChecked) {
                        // The set is changed in place, and the listener is told after the change.
                        set.add(language);
                        if (thisFrag.mListener != null) {
                            thisFrag.mListener.onLanguageSelected(language);
                        }
                    } else {
                        set.remove(language);
                        if (thisFrag.mListener != null) {
                            thisFrag.mListener.onLanguageDeselected(language);
                        }
                    }
                })
                .setPositiveButton(R.string.done, (d, which) -> {
                    d.dismiss();
                })
                .create();

        return dialog;
    }
}
