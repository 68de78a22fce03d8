/*
 * Shows a horizontal, one- or two-row set of filter chips built from a set of tag names, keeps a
 * single selected filter, and reports selection changes and edit requests to a FilterListener.
 * updateTags rebuilds the chip list and may reset an unavailable selection to ALL. rebuildChips
 * lays the labels out so the two rows are roughly balanced. setSelectedTag syncs the chips to a
 * selection made elsewhere without firing the listener. Every check change on a filter chip passes
 * through checkedListener, and the suppressListener flag marks changes made by this class so they
 * don't feed back into it; an app-bar offset listener cross-fades the chip rows and a title view
 * showing the selected label.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.GenreFilter;
import com.dranerex.podcastguru.model.GenreTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.DebugLogger;
import unnamed.FilterKind;
import androidx.core.content.ContextCompat;

public class GenreFilterChips {
    private final View appBarContents;
    private final TextView titleView;
    private final HorizontalScrollView chipScroll;
    private final ChipGroup topChipGroup;
    private final ChipGroup bottomChipGroup;
    /**
     * Maps each tag's Locale.ROOT lower-case form to the tag as given; the values are what the
     * chips show, and tags differing only in case share one entry.
     */
    private Map<String, String> tagsByLowerName = Collections.emptyMap();
    /**
     * Whether an uncategorized chip is added after the tag chips; set by updateTags.
     */
    private boolean includeNoTags;
    private final Fragment fragment;
    private final FilterListener callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The ALL chip from the latest rebuild, re-checked when the user unchecks the current chip.
     */
    private Chip selectedChip;
    /**
     * True while this class changes check states itself, so checkedListener ignores those changes.
     */
    private boolean suppressListener;
    /**
     * The selection itself; chips are matched to it by equals on their view tag.
     */
    private GenreFilter selectedFilter = GenreFilter.ALL;

    private final CompoundButton.OnCheckedChangeListener checkedListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (suppressListener) {
                return;
            }
            // Each non-edit chip carries its GenreFilter as its view tag, set in createChip.
            GenreFilter filter = (GenreFilter) button.getTag();
            if (isChecked) {
                selectedFilter = filter;
                uncheckOthersExcept(filter);
            } else {
                // Unchecking the checked chip falls back to ALL and re-checks the ALL chip under
                // suppression, so the row does not end up with nothing checked.
                selectedFilter = GenreFilter.ALL;
                suppressListener = true;
                selectedChip.setChecked(true);
                suppressListener = false;
            }
            // Both branches report the new selection with animated true, which the listener
            // receives as userInitiated.
            dispatchSelection(true);
        }
    };

    public GenreFilterChips(Fragment fragment, View rootView, FilterListener callback) {
        this.fragment = fragment;
        this.callback = callback;

        titleView = rootView.findViewById(R.id.filter_title);

        ViewGroup chipsLayout = rootView.findViewById(R.id.filter_chips_layout);
        chipScroll = rootView.findViewById(R.id.chips_scroll_view);
        appBarContents = rootView.findViewById(R.id.app_bar_layout_contents);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.filter_app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Ratio of the scrolled offset to the full scroll range: 0 when fully expanded, 1
                // when fully collapsed; e.g. offset -80 with range 100 gives 0.8.
                float percentVisible =
                        Math.abs((float) offset / appBarLayout.getTotalScrollRange());
                // At 0.8 the chips become invisible while the title (shown above 0.2) has alpha
                // 0.8 and the chips alpha 0.2, so both are visible only between 0.2 and 0.8.
                chipsLayout.setVisibility(percentVisible < 0.8 ? View.VISIBLE : View.INVISIBLE);
                titleView.setVisibility(percentVisible > 0.2 ? View.VISIBLE : View.INVISIBLE);
                titleView.setAlpha(percentVisible);
                chipsLayout.setAlpha(1.0f - percentVisible);
            }
        });

        topChipGroup = rootView.findViewById(R.id.chip_group_top);
        bottomChipGroup = rootView.findViewById(R.id.chip_group_bottom);

        // With no tags yet, this first build yields only the ALL and Edit tags chips, with ALL
        // checked.
        rebuildChips();
        updateTitle();
    }

    private Chip createChip(GenreFilter filter, ChipGroup parent) {
        // Inflated without attaching so the chip can be configured, then added to the given group
        // explicitly.
        Chip chip = (Chip) fragment.getLayoutInflater().inflate(R.layout.layout_library_filter_chip,
                parent, false);
        chip.setText(getChipLabel(filter));
        chip.setTag(filter);
        parent.addView(chip);

        // Remembered for checkedListener's fallback; each rebuild replaces it with the new
        // instance.
        if (filter.isAll()) {
            selectedChip = chip;
        }

        // The edit-tags chip acts as a button: a check is undone at once and turned into
        // onEditTagsClicked, so it never becomes the selection.
        if (filter.getKind() == FilterKind.editTags) {
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        chip.setChecked(false);
                        callback.onEditTagsClicked();
                    }
                }
            });
            chip.setChipIcon(ContextCompat.getDrawable(chip.getContext(),
                    R.drawable.ic_pen_to_square_solid));
            chip.setChipIconTint(ContextCompat.getColorStateList(chip.getContext(),
                    R.color.library_chip_text_color));
            chip.setChipIconVisible(true);
        } else {
            // The state is set before the listener is attached, so restoring the selection during
            // a rebuild fires no callback.
            chip.setChecked(selectedFilter.equals(filter));
            chip.setOnCheckedChangeListener(checkedListener);
        }
        return chip;
    }

    private void addChipsToOneRow(List<GenreFilter> filters) {
        // The one-row layout hides the bottom group; rebuildChips makes it visible again before
        // choosing a layout.
        bottomChipGroup.setVisibility(View.GONE);
        for (GenreFilter filter : filters) {
            createChip(filter, topChipGroup);
        }
    }

    /**
     * Tag-kind labels match updateTitle's; any kind other than tag or editTags gets an empty
     * label.
     */
    public String getChipLabel(GenreFilter filter) {
        if (filter.getKind() == FilterKind.tag) {
            if (filter.isAll()) {
                return getString(R.string.filter_all);
            } else if (filter.isUncategorized()) {
                return getString(R.string.filter_no_tags);
            } else {
                return filter.getTagName();
            }
        } else if (filter.getKind() == FilterKind.editTags) {
            return getString(R.string.edit_tags);
        }
        return "";
    }

    /**
     * Top row first, then bottom, matching display order; every child is cast to Chip.
     */
    private List<Chip> getAllChips() {
        List<Chip> chips = new ArrayList<>();
        for (int i = 0; i < topChipGroup.getChildCount(); i++) {
            chips.add((Chip) topChipGroup.getChildAt(i));
        }
        for (int i = 0; i < bottomChipGroup.getChildCount(); i++) {
            chips.add((Chip) bottomChipGroup.getChildAt(i));
        }

        return chips;
    }

    /**
     * Returns null when no chip carries selectedFilter, e.g. before a rebuild that adds its tag.
     */
    private Chip findSelectedChip() {
        for (Chip chip : getAllChips()) {
            if (Objects.equals(selectedFilter, chip.getTag())) {
                return chip;
            }
        }
        return null;
    }

    private String getString(int resId) {
        return fragment.getString(resId);
    }

    public void hide() {
        appBarContents.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return appBarContents.getVisibility() == View.VISIBLE;
    }

    public void scrollToSelected() {
        View checkedView = findSelectedChip();
        if (checkedView != null) {
            // Scrolls to the chip's left edge as measured inside its ChipGroup, keeping the
            // vertical position at 0.
            chipScroll.scrollTo(checkedView.getLeft(), 0);
        }
    }

    private void uncheckOthersExcept(GenreFilter filter) {
        // Suppression keeps these unchecks out of checkedListener, whose uncheck branch would
        // otherwise reset the selection to ALL.
        suppressListener = true;
        for (Chip c : getAllChips()) {
            if (c.isChecked() && !Objects.equals(filter, c.getTag())) {
                c.setChecked(false);
            }
        }
        suppressListener = false;
    }

    /**
     * Notifies the listener before refreshing the title; animated is passed on as the listener's
     * userInitiated flag.
     */
    private void dispatchSelection(boolean animated) {
        callback.onTagSelected(
            selectedFilter.getGenreTag(),
            animated
        );
        updateTitle();
    }

    private void updateTitle() {
        String title = selectedFilter.isAll()
            ? getString(R.string.filter_all)
            : selectedFilter.isUncategorized()
            ? getString(R.string.filter_no_tags)
            : selectedFilter.getTagName();
        titleView.setText(title);
    }

    private void rebuildChips() {
        topChipGroup.removeAllViews();
        bottomChipGroup.removeAllViews();

        // Capacity covers the tags plus ALL and Edit tags; the uncategorized entry may add one
        // more.
        List<GenreFilter> filters = new ArrayList<>(tagsByLowerName.size() + 2);
        filters.add(GenreFilter.ALL);
        // Order is ALL, then the tags sorted case-insensitively, then uncategorized if present,
        // then Edit tags last.
        filters.addAll(
            tagsByLowerName.values().stream()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .map(GenreFilter::forCustomTag)
                .collect(Collectors.toList())
        );
        if (includeNoTags) {
            filters.add(GenreFilter.UNCATEGORIZED);
        }
        filters.add(GenreFilter.EDIT_TAGS);

        bottomChipGroup.setVisibility(View.VISIBLE);

        // Each chip is weighted as its label length plus 6; e.g. "All" and "Edit tags" give 9 + 15
        // = 24.
        int filterNameTotalLength = filters.stream()
                .mapToInt(f -> getChipLabel(f).length() + 6)
                .sum();
        // Below 90 weight units everything goes on the top row.
        if (filterNameTotalLength < 90) {
            addChipsToOneRow(filters);
            return;
        }
        // Fill the top row until it holds about half of the total label length
        int topRowNameLength = 0;
        int secondRowNameLength = 0;
        int i = 0;
        // Always ends: once the last filter is placed, topRowNameLength equals the total, which is
        // at least half of it.
        while (true) {
            Chip chip = createChip(filters.get(i), topChipGroup);

            // The chip text is the getChipLabel result, so this uses the same weights as the
            // total.
            topRowNameLength += chip.getText().length() + 6;
            i++;
            // secondRowNameLength is the weight of the next filter, or 0 when none is left.
            if (i < filters.size()) {
                secondRowNameLength = getChipLabel(filters.get(i)).length() + 6;
            } else {
                secondRowNameLength = 0;
            }

            if (topRowNameLength >= filterNameTotalLength / 2) {
                break;
            }

            // When the next chip would reach the half mark, the rows are compared both ways, and
            // the loop stops now if adding the chip would leave a larger difference. E.g. weights
            // 10, 85, 5 (total 100): stopping gives 10 vs 90 (difference 80), adding gives 95 vs 5
            // (difference 90), so only the first chip goes on top.
            if (topRowNameLength + secondRowNameLength >= filterNameTotalLength / 2) {
                final int optimalTopRowLength = filterNameTotalLength - topRowNameLength;
                final int newTopRowLength = topRowNameLength + secondRowNameLength;
                final int newSecondRowLength = optimalTopRowLength - secondRowNameLength;

                if (newTopRowLength - newSecondRowLength > optimalTopRowLength - topRowNameLength) {
                    break;
                }
            }
        }

        // The remaining filters go to the bottom row in order.
        while (i < filters.size()) {
            createChip(filters.get(i), bottomChipGroup);
            i++;
        }

        int bottomChipCount = bottomChipGroup.getChildCount();
        // An empty bottom row, left when the loop placed every filter on top, is hidden.
        if (bottomChipCount == 0) {
            bottomChipGroup.setVisibility(View.GONE);
        }
    }

    public void updateTags(Set<String> tags, boolean hasUncategorizedAlbums) {
        // Returns early when the tag strings and the uncategorized flag are unchanged, so chips
        // are not rebuilt on every call.
        if (tags.equals(new HashSet<>(tagsByLowerName.values())) &&
            this.includeNoTags == hasUncategorizedAlbums) {
            return;
        }
        this.includeNoTags = hasUncategorizedAlbums;
        // Rebuilt from scratch; of two tags equal ignoring case, the one iterated last is kept.
        tagsByLowerName = new HashMap<>(tags.size());
        boolean selectedFilterExists = false;
        String selectedFilterName = selectedFilter.getLabel();
        for (String tag : tags) {
            String tagLower = tag.toLowerCase(Locale.ROOT);
            // Compares the selected filter's label with the lower-cased tag, so a match needs a
            // lower-case label.
            if (tagLower.equals(selectedFilterName)) {
                selectedFilterExists = true;
            }
            tagsByLowerName.put(tagLower, tag);
        }

        // ALL always survives, and the uncategorized filter only while uncategorized albums exist.
        selectedFilterExists =
                selectedFilterExists ||
                selectedFilter.isAll() ||
                selectedFilter.isUncategorized() && hasUncategorizedAlbums;

        // A vanished selection reverts to ALL and is reported with animated false before the chips
        // are rebuilt.
        if (!selectedFilterExists) {
            selectedFilter = GenreFilter.ALL;
            dispatchSelection(false);
        }

        // Captured before rebuilding, since the rebuild replaces every chip.
        Chip prevSelectedChip = findSelectedChip();
        rebuildChips();
        updateTitle();
        // Scrolls only when the selection first gains a chip; posting defers it to a later
        // main-loop turn, after the new chips have been laid out.
        if (prevSelectedChip == null && findSelectedChip() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    scrollToSelected();
                }
            });
        }
    }

    /**
     * Applies a selection made elsewhere without calling the listener; null selects ALL.
     */
    public void setSelectedTag(GenreTag tag) {
        selectedFilter = tag == null
                ? GenreFilter.ALL
                : new GenreFilter(FilterKind.tag, tag);
        // The title is updated first, so it is current even when no chips exist and the method
        // returns early.
        updateTitle();

        List<Chip> chips = getAllChips();
        if (chips.isEmpty()) {
            DebugLogger.error("PodcastGuru",
                    "setSelectedTag: no displayedChips");
            return;
        }

        // Sets every chip's state directly under suppression, so checkedListener neither
        // dispatches nor unchecks the others.
        suppressListener = true;
        for (Chip c : chips) {
            c.setChecked(Objects.equals(selectedFilter, c.getTag()));
        }
        suppressListener = false;

        if (findSelectedChip() != null) {
            scrollToSelected();
        }
    }

    public void show() {
        appBarContents.setVisibility(View.VISIBLE);
    }

    public interface FilterListener {
        /**
         * Receives the selected filter's GenreTag, with true after a chip tap and false when
         * updateTags resets an unavailable selection.
         */
        void onTagSelected(GenreTag genreTag, boolean userInitiated);
        void onEditTagsClicked();
    }
}
