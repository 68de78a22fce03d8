/*
 * Lets the user type a new tag name, check podcasts in a selectable list and save the tag to the
 * tag repository, returning the name to the hosting activity as RESULT_OK. Podcasts load from the
 * podcast repository. Existing tags load asynchronously into a lowercased set, which drives the
 * "tag exists" note, the genre-name suggestions and validation in addTag. Text edits and checkbox
 * changes both refresh the add button label and enable the discard back callback whenever there is
 * typed text or a selection. Two back callbacks cooperate: the suggestions one closes the
 * suggestion popup first, and the discard one asks for confirmation before leaving.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.AddNewTagActivity;
import com.dranerex.podcastguru.fragment.base.BasePodcastListFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import unnamed.BackCallback;
import unnamed.ConfirmationListener;
import unnamed.DebugLogger;
import unnamed.Genre;
import unnamed.SuggestionsAdapter;
import unnamed.Subscriptions;

public class AddNewTagFragment extends BasePodcastListFragment {

    public View suggestionsLayout;
    public RecyclerView suggestionsList;
    public Button addTagButton;
    public EditText tagInput;
    public Set<String> existingTags;

    public View tagExistsNote;

    @Override
    public int getLayoutId() { return R.layout.fragment_add_new_tag; }

    @Override public boolean isSelectionEnabled() { return true; }

    @Override
    public void onPodcastChanged(Podcast podcast, boolean checked) {
        // Stores podcast keys rather than Podcast objects, so the same set can be passed straight
        // to the adapter and to the repository in addTag.
        final Set<String> selection = selectedPodcasts;
        if (checked) {
            selection.add(podcast.getKey());
        } else {
            selection.remove(podcast.getKey());
        }
        // The label shows the selection count, and a selection alone counts as unsaved input, so
        // both must follow every check change.
        updateAddButtonText();
        updateDiscardCallback();
    }

    @Override public void onPodcastItemClick(View v, Podcast podcast) { /* Not used */ }
    /**
     * Keys of the checked podcasts, shared with the list adapter through updatePodcasts and
     * updateCheckedState. Being a set, re-adding a key is a no-op.
     */
    public final Set<String> selectedPodcasts = new HashSet<>();

    /**
     * Enabled only while the suggestion popup is visible, via showSuggestions and hideSuggestions.
     */
    public final BackCallback suggestionsBackCallback = new BackCallback(false) {
        @Override public void handleOnBackPressed() { hideSuggestions(); }
    };
    /**
     * Enabled by updateDiscardCallback only while hasUnsavedInput is true; otherwise back falls
     * through to the default handling.
     */
    public final BackCallback discardBackCallback = new BackCallback(false) {
        @Override public void handleOnBackPressed() { showDiscardDialog(); }
    };

    private void finish() {
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * Returns false after opening the discard dialog when there is typed text or a selection,
     * meaning the caller should not leave yet; returns true when nothing would be lost.
     */
    public boolean interceptBack() {
        if (hasUnsavedInput()) {
            showDiscardDialog();
            return false;
        }
        return true;
    }

    @Override
    public void showPodcasts(List<Podcast> podcasts, Set<String> selectedItems) {
        super.showPodcasts(podcasts, selectedItems);
        // The add button stays hidden until there is a list to pick from.
        addTagButton.setVisibility(View.VISIBLE);
    }

    public final void hideKeyboard() {
        final Activity activity = requireActivity();
        final InputMethodManager inputMgr =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        suggestionsLayout = view.findViewById(R.id.suggestions_layout);
        suggestionsList = view.findViewById(R.id.suggestions_list);
        tagExistsNote = view.findViewById(R.id.note_tag_exists);
        addTagButton = view.findViewById(R.id.button_add_tag);
        addTagButton.setOnClickListener(v -> addTag());

        tagInput = view.findViewById(R.id.edit_tag);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override public void afterTextChanged(Editable s) {
                updateDiscardCallback();
                refreshSuggestions();
            }
        });

        LinearLayoutManager suggestionsListLayoutMgr =
                new LinearLayoutManager(requireContext());
        suggestionsList.setLayoutManager(suggestionsListLayoutMgr);
        RecyclerView.ItemDecoration suggestionsListItemDivider =
                new DividerItemDecoration(requireContext(), suggestionsListLayoutMgr.getOrientation());
        suggestionsList.addItemDecoration(suggestionsListItemDivider);

        // Starts hidden until refreshSuggestions finds matches. Tapping the overlay dismisses both
        // it and the keyboard.
        suggestionsLayout.setVisibility(View.GONE);
        suggestionsLayout.setOnClickListener(v -> {
            hideSuggestions();
            hideKeyboard();
        });

        Subscriptions.observeOnce(getPodcastRepository().getAllLiveList(), new androidx.lifecycle.Observer<List<Podcast>>() {
            @Override public void onChanged(List<Podcast> result) {
                if (result != null) {
                    // Passing the live selection set keeps any podcasts already checked, for
                    // example through addPodcastsToSelection, checked in the new list. The label
                    // is refreshed for that count.
                    updatePodcasts(result, selectedPodcasts);
                    updateAddButtonText();
                } else {
                    DebugLogger.error("PodcastGuru",
                            "Couldn't get subscribed podcasts");
                }
            }
        });

        // Each podcast's tag list is merged into one lowercased set, so a tag used by several
        // podcasts, or spelled with different case, becomes a single entry.
        getTagRepository().getAllTags(new Consumer<Map<String, List<String>>>() {
            @Override public void accept(Map<String, List<String>> podcastTags) {
                existingTags = new HashSet<>();
                for (List<String> tags : podcastTags.values()) {
                    for (String tag : tags) {
                        existingTags.add(tag.toLowerCase());
                    }
                }
                // Suggestions are recomputed only when the input has focus, so a late load does
                // not pop the list over a screen the user has moved away from.
                if (tagInput.isFocused()) {
                    refreshSuggestions();
                }
            }
        });

        tagInput.requestFocus();
        // At this point existingTags is usually still null, so this call returns early;
        // suggestions appear once the tag callback above fills the set.
        refreshSuggestions();

        // The dispatcher tries the most recently added enabled callback first. Registering the
        // suggestions callback second means back closes the popup before the discard dialog is
        // considered.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), discardBackCallback);
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), suggestionsBackCallback);
    }

    /**
     * The text is not trimmed here, so input made only of spaces still counts as unsaved.
     */
    public final boolean hasUnsavedInput() {
        return !tagInput.getText().toString().isEmpty()
                || !selectedPodcasts.isEmpty();
    }

    public final void updateDiscardCallback() {
        discardBackCallback.setEnabled(hasUnsavedInput());
    }

    /**
     * Does not refresh the button label. When the adapter does not exist yet, the keys still reach
     * it later through the updatePodcasts call in the podcast observer.
     */
    public void addPodcastsToSelection(List<String> podcastIds) {
        selectedPodcasts.addAll(podcastIds);
        if (getAdapter() != null) getAdapter().updateCheckedState(selectedPodcasts);
    }

    /**
     * Does nothing until existing tags have loaded. Example: existing tags {"news"} and input "
     * News " trims and lowercases to "news", so the note shows and suggestions hide.
     */
    public final void refreshSuggestions() {
        if (existingTags == null) return;

        final String input = tagInput.getText().toString().trim();
        final boolean tagNameTaken = existingTags.contains(input.toLowerCase(Locale.ROOT));
        if (tagNameTaken) {
            tagExistsNote.setVisibility(View.VISIBLE);
            hideSuggestions();
        } else {
            tagExistsNote.setVisibility(View.GONE);

            // Genre names not yet used as tags that start with the typed text
            final List<String> suggestions = Arrays.stream(Genre.GENRES)
                    .map(g -> getString(g.getNameResId()))
                    .filter(s -> !existingTags.contains(s.toLowerCase()))
                    .filter(s -> s.toLowerCase().startsWith(input.toLowerCase()))
                    .sorted()
                    .collect(Collectors.toList());

            if (suggestions.isEmpty()) {
                hideSuggestions();
            } else {
                showSuggestions(suggestions);
            }
        }
    }

    public final void showDiscardDialog() {
        showConfirmationDialog(
                getString(R.string.discard_your_changes),
                null, null,
                getString(R.string.yes), getString(R.string.no),
                new ConfirmationListener() {
                    @Override public void onCancel() { }
                    @Override public void onConfirm() { finish(); }
                });
    }

    public final void focusTagInput() {
        tagInput.requestFocus();
        final InputMethodManager inputMgr =
                (InputMethodManager) requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(tagInput, 0);
    }

    public final void showSuggestions(List<String> suggestions) {
        // Enabling this callback makes the next back press close the popup instead of reaching the
        // discard dialog.
        suggestionsBackCallback.setEnabled(true);
        // A new adapter is built on each refresh, and the click listener is attached to that
        // adapter.
        final SuggestionsAdapter adapter = new SuggestionsAdapter(suggestions);
        suggestionsList.setAdapter(adapter);
        suggestionsLayout.setVisibility(View.VISIBLE);
        adapter.setOnSuggestionClickListener(new SuggestionsAdapter.SuggestionListener() {
            @Override
            public void onSuggestionClick(@NonNull String suggestion) {
                // Setting the text fires afterTextChanged, which refreshes suggestions; the
                // explicit hide afterwards keeps the popup closed even if the chosen name still
                // prefixes other genres.
                tagInput.setText(suggestion);
                tagInput.setSelection(suggestion.length());
                hideSuggestions();
                hideKeyboard();
            }
        });
    }

    public final void hideSuggestions() {
        suggestionsLayout.setVisibility(View.GONE);
        suggestionsBackCallback.setEnabled(false);
    }

    /**
     * Example: with 3 podcasts checked the label becomes the base string followed by " (3)"; with
     * none it is the base string alone.
     */
    public final void updateAddButtonText() {
        final boolean empty = selectedPodcasts.isEmpty();
        if (empty) {
            addTagButton.setText(R.string.add_tag_to_selected_podcasts);
        } else {
            addTagButton.setText(getString(R.string.add_tag_to_selected_podcasts)
                    + String.format(" (%d)", selectedPodcasts.size()));
        }
    }

    /**
     * Validation runs in order: empty name, name already in use (skipped while existing tags have
     * not loaded), then no podcast checked. The first failure shows a toast and stops.
     */
    public final void addTag() {
        final String tagName = tagInput.getText().toString().trim();
        if (tagName.isEmpty()) {
            showToastResource(R.string.enter_tag_name, 0);
            focusTagInput();
            return;
        } else if (existingTags != null && existingTags.contains(tagName.toLowerCase(Locale.ROOT))) {
            showToastResource(R.string.tag_already_exists, 0);
            focusTagInput();
            return;
        }

        if (selectedPodcasts.isEmpty()) {
            showToastResource(R.string.select_at_least_one_podcast, 0);
            hideKeyboard();
            return;
        }

        // Saves with a copy of the keys, so later checkbox changes do not alter what is saved.
        // When saving completes, the tag name is returned as RESULT_OK and the activity closes. If
        // the fragment is already detached, only the toast runs.
        getTagRepository().addTag(tagName, new ArrayList<>(selectedPodcasts), new Runnable() {
            @Override
            public void run() {
                showToastResource(R.string.your_tag_was_saved, 0);
                final Activity activity = getActivity();
                if (activity == null) return;
                final Intent intent = new Intent();
                intent.putExtra(AddNewTagActivity.EXTRA_TAG_NAME, tagName);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

}
