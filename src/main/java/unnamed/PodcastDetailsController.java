/*
 * Controls a podcast detail panel that is inflated once, inserted into a details container, and
 * opened or closed by animating the height of a top spacer view. bind fills the panel's texts,
 * cover art and credit sections, attaches the panel if it is detached, and runs the opening
 * animation in collapse. Only on the first bind does it start resolving podroll and publisher
 * remote items, whose callbacks fill their sections later. expand runs the closing animation and
 * detaches the panel. The expanded and animating flags change only in animator callbacks, so they
 * lag the start of each animation.
 */
package unnamed;

import com.bumptech.glide.Glide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dranerex.kitchensink.syndication.PodcastPerson;
import com.dranerex.kitchensink.syndication.Podroll;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.CreditsActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.ListOfPodchaserListsActivity;
import com.dranerex.podcastguru.fragment.base.BaseEpisodeListFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.RequestListener;

/**
 * Renders the podcast detail drawer shown above the episode list, including metadata, people, remote items, and tags.
 */
public class PodcastDetailsController {

    public final EpisodeListActivity activity;
    /**
     * Episode list fragment reference used for size calculations and animations that depend on list height.
     */
    private final BaseEpisodeListFragment fragment;
    /**
     * Panel root, inflated detached; bind adds it to the details container and the end of the
     * closing animation removes it.
     */
    private final View detailsView;
    /**
     * Container holding podcast tags and their related controls.
     */
    private final View tagsLayout;
    /**
     * Group view rendering the tag chips for the current podcast.
     */
    private final ChipGroup chipGroup;
    /**
     * Clickable label that opens the lists screen for this podcast.
     */
    private final TextView listsButton;
    /**
     * Clickable label that opens the tag editor flow for this podcast.
     */
    private final TextView editTagsButton;
    /**
     * Space above the details view; clicking it closes the details.
     */
    private final View topSpace;
    /**
     * Holds the cover art and buttons; its parent holds the top space and the details containers
     * that bind and expand look up.
     */
    private final ViewGroup mainContent;
    /**
     * Title container whose background takes a color from the cover art.
     */
    private final View titleContainer;
    private final ImageView albumArt;
    /**
     * Faded to 0.2 alpha and hidden from accessibility while the panel is open, then restored on
     * close; fragment.getView() is read once, at construction.
     */
    private final View[] animatedViews;
    private final RatingBar ratingBar;
    private final View ratingBarLayout;
    private final TextView ratingsCountText;
    /**
     * Set to true once the remote items have been requested
     */
    private boolean loaded;
    /**
     * Set when either height animation starts; cleared when either ends and when the opening one
     * is cancelled.
     */
    private boolean animating;
    /**
     * True while the panel is open: set at the end of collapse's animation and cleared at the end
     * of expand's; expand does nothing while it is false.
     */
    private boolean expanded;
    private Podcast podcast;
    private ParsedRecord credits;
    /**
     * Created by the first resolved podroll podcast and appended to by later ones; never cleared.
     */
    private List podrollItems;
    /**
     * Reset to null at the start of each loadPublisher call, before resolution.
     */
    private Podcast publisher;
    /**
     * Indicator shown or hidden depending on the selected podcast.
     */
    private final View aiGeneratedLayout;

    public PodcastDetailsController(EpisodeListActivity activity, BaseEpisodeListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        mainContent = activity.findViewById(R.id.main_content);
        // mainContent only supplies layout params here; bind attaches the view to the details
        // container.
        detailsView = activity.getLayoutInflater().inflate(R.layout.component_podcast_details, mainContent, false);
        // The top space lives in mainContent's parent, not inside the panel.
        topSpace = ((View) mainContent.getParent()).findViewById(R.id.details_top_space);

        titleContainer = detailsView.findViewById(R.id.container_podcast_title);

        albumArt = detailsView.findViewById(R.id.album_art);
        // Taps before the first bind are ignored because podcast is still null.
        albumArt.setOnClickListener(view -> {
            if (podcast == null) {
                return;
            }
            PodcastHelper.openPhotoView(activity, podcast.getDisplayName(), podcast.getOwner(), albumArt);
        });

        animatedViews = new View[]{mainContent.findViewById(R.id.cover_art),
                                   fragment.getView(),
                                   mainContent.findViewById(R.id.buttons_layout)};

        // Rating bar
        ratingBar = detailsView.findViewById(R.id.podcast_rating_bar);
        ratingBarLayout = detailsView.findViewById(R.id.rating_bar_layout);
        ratingsCountText = detailsView.findViewById(R.id.ratings_number_txt);

        tagsLayout = detailsView.findViewById(R.id.tags_layout);
        chipGroup = tagsLayout.findViewById(R.id.chip_group_tags);

        listsButton = detailsView.findViewById(R.id.btn_lists);
        String listsButtonText = listsButton.getText().toString();
        // Underlines the label text that the layout supplies.
        SpannableString ssb = AndroidUtils.underlineText(listsButtonText);
        listsButton.setText(ssb);
        listsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = ListOfPodchaserListsActivity.createIntentForPodcast(activity, podcast);
                activity.startActivity(i);
            }
        });

        tagsLayout.findViewById(R.id.edit_tags_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this icon and the text button below open the same editor; showTags makes
                // only one of them visible at a time.
                getActivity().openEditTags();
            }
        });

        editTagsButton = detailsView.findViewById(R.id.edit_tags_txt_btn);
        editTagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().openEditTags();
            }
        });
        SpannableString editTxt = AndroidUtils.underlineText(activity.getString(R.string.edit_tags));
        editTagsButton.setText(editTxt);

        // With a Podchaser access token, every compound drawable beside the ratings count is
        // removed.
        if (PodchaserManager.getInstance(activity).hasAccessToken()) {
            ratingsCountText.setCompoundDrawables(null, null, null, null);
        }

        aiGeneratedLayout = detailsView.findViewById(R.id.layout_ai_generated);
    }

    EpisodeListActivity getActivity() {
        return activity;
    }

    View getTitleContainer() {
        return titleContainer;
    }

    /**
     * tags must be non-null. An empty list hides the chip area and shows only the text edit
     * button. Otherwise the chips are rebuilt from scratch: one chip per tag in list order,
     * duplicates included, neither removable nor clickable.
     */
    public void showTags(List<String> tags) {
        if (tags.isEmpty()) {
            tagsLayout.setVisibility(View.GONE);
            editTagsButton.setVisibility(View.VISIBLE);
        } else {
            chipGroup.removeAllViews();
            tagsLayout.setVisibility(View.VISIBLE);
            editTagsButton.setVisibility(View.GONE);

            for (String tag : tags) {
                Chip chip = (Chip) activity.getLayoutInflater()
                                           .inflate(R.layout.component_tag_input_chip, chipGroup, false);
                chip.setText(tag);
                chip.setCloseIconVisible(false);
                chip.setClickable(false);
                chipGroup.addView(chip);
            }
        }
    }

    /**
     * Rebinds the persons section and the lists button visibility, as the end of bind does;
     * buildPeople reads podcast, so this must follow a bind.
     */
    public void setCredits(ParsedRecord credits) {
        this.credits = credits;
        bindCreditsClick();
        listsButton.setVisibility(credits != null && credits.isEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the tap action for the credits section.
     */
    private void bindCreditsClick() {
        View.OnClickListener listener = null;
        // Credits get a tap action only when they have a non-empty label; otherwise the persons
        // are bound with a null listener.
        if (credits != null && !TextUtils.isEmpty(credits.getLabel())) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = CreditsActivity.createIntentForPodcast(getActivity(), podcast);
                    getActivity().startActivity(i);
                }
            };
        }
        PodcastDetailViews.bindPersons(detailsView, buildPeople(), listener);
    }

    public void bindRating(PodcastRating podcastRating) {
        // A null rating hides the whole rating row.
        if (podcastRating == null) {
            ratingBarLayout.setVisibility(View.GONE);
        } else {
            ratingBarLayout.setVisibility(View.VISIBLE);
            ratingBar.setRating((float) podcastRating.getRating());
            // The count is truncated to int both for choosing the plural form and for formatting,
            // so 1 picks the singular form in English.
            int count = (int) podcastRating.getRatingCount();
            String ratingsText = activity.getResources().getQuantityString(R.plurals.n_ratings, count, count);
            SpannableString ssb = AndroidUtils.underlineText(ratingsText);
            ratingsCountText.setText(ssb);
            // Each call replaces the previous listener; tapping opens the reviews screen.
            ratingBarLayout.setOnClickListener(v -> activity.openReviews());
            ratingBarLayout.setContentDescription(
                    AccessibilityText.describeRating(ratingBarLayout.getContext(), podcastRating));
        }
    }

    /**
     Shows the podroll information
     */
    private void showPodrollPeople() {
        PodcastDetailViews.bindPodroll(detailsView, podrollItems);
    }

    /**
     * Shows publisher information
     */
    private void showPublisher() {
        PodcastDetailViews.bindPublisher(detailsView, publisher);
    }

    /**
     * Sets the heights of the top space and the details view to fill the available height.
     */
    public void applyLayoutHeights() {
        if (expanded) {
            topSpace.getLayoutParams().height = getCollapsedHeight();
            detailsView.getLayoutParams().height = getAvailableHeight() - getCollapsedHeight();
            ViewParent parent = detailsView.getParent();
            if (parent != null) {
                parent.requestLayout();
            }
        }
    }

    /**
     * @return The height available to the details, as reported by the fragment.
     */
    private int getAvailableHeight() {
        return fragment.getAvailableDetailsHeight();
    }

    /**
     * Builds a single list of people from credits + podcast.getPeople(), skipping duplicates; podcast people are
     * only added while fewer than 3 names are known.
     */
    private List buildPeople() {
        List<PodcastPersonEntry> all = Collections.emptyList();
        if (credits != null && credits.getItems() != null) {
            all = credits.getItems();
        }

        List<PodcastPersonEntry> result = new ArrayList<>();
        // Normalized names already added, used for deduplication
        Set<String> seenNormalizedNames = new HashSet<>();

        // Every credits entry with a non-empty name is kept, even one whose name repeats another
        // credits entry; only its normalized name is recorded.
        for (PodcastPersonEntry entry : all) {
            Identifier type = entry.getType();
            if (TextUtils.isEmpty(type.getName())) {
                continue;
            }
            result.add(entry);
            seenNormalizedNames.add(PodcastDetailViews.normalizeName(type.getName()));
        }

        // Example: credits name A and B, podcast people are B, C, D. B is skipped as a duplicate
        // and C is added, making three names; D is skipped because three names are known. The
        // result is A, B, C.
        List<PodcastPerson> people = podcast.getPeople();
        if (people != null) {
            for (PodcastPerson person : people) {
                if (TextUtils.isEmpty(person.getName())) {
                    continue;
                }
                String normalized = PodcastDetailViews.normalizeName(person.getName());
                // Names are compared after normalizeName, so spelling variants that normalize
                // alike count as one name and are skipped as duplicates.
                if (seenNormalizedNames.size() >= 3 || seenNormalizedNames.contains(normalized)) {
                    continue;
                }
                // The person's name fills two fields, along with its image and url; all other
                // fields are null.
                Identifier type = new Identifier(null,
                                                 person.getName(),
                                                 person.getName(),
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 person.getImageUrl(),
                                                 null,
                                                 person.getUrl(),
                                                 null);
                // The remaining constructor arguments are fixed empty, zero or null values.
                result.add(new PodcastPersonEntry("", type, person.getRole(), 0, null));
                seenNormalizedNames.add(normalized);
            }
        }
        return result;
    }

    private int getCollapsedHeight() {
        return fragment.getTopSpaceHeight();
    }

    /**
     * Closes the panel. The top space animates from its current height up to the full available
     * height over 375 ms, while the scroll view returns to the top and the faded views return to
     * full alpha over 500 ms. At the end the panel is detached and its wrapper hidden.
     */
    public void expand(DetailsAnimationCallback callback) {
        if (!expanded) {
            return;
        }

        View container = (View) mainContent.getParent();

        NestedScrollView scrollView = container.findViewById(R.id.details_container_scroll_view);
        ObjectAnimator scrollAnimation = ObjectAnimator.ofInt(scrollView, "scrollY", new int[] {scrollView.getScrollY(), 0}).setDuration(500);

        // Starting from the current top space height lets the close begin from a partly opened
        // state.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(topSpace.getLayoutParams().height, getAvailableHeight());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                topSpace.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                topSpace.getParent().requestLayout();
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
                callback.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // isExpanded stays true until the close finishes.
                expanded = false;
                animating = false;
                ((ViewGroup) container.findViewById(R.id.details_container)).removeView(detailsView);
                container.findViewById(R.id.details_container_wrapper).setVisibility(View.GONE);
                callback.onAnimationEnd();
            }

            // On cancel the panel is still detached and hidden, but expanded and animating keep
            // their values.
            @Override
            public void onAnimationCancel(Animator animation) {
                ((ViewGroup) container.findViewById(R.id.details_container)).removeView(detailsView);
                container.findViewById(R.id.details_container_wrapper).setVisibility(View.GONE);
                callback.onAnimationEnd();
            }
        });

        heightAnimator.setDuration(375);
        List<Animator> animators = new ArrayList<>();
        animators.add(heightAnimator);
        animators.add(scrollAnimation);
        for (View animatedView : animatedViews) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(animatedView, "alpha", 0.2f, 1f);
            animator.setDuration(500);
            animators.add(animator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();

        // Restores accessibility on the content that collapse hid from TalkBack.
        for (View animatedView : animatedViews) {
            animatedView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

        // bind re-enables this when the panel opens again.
        activity.setBackPressEnabled(false);
    }

    public void hideTags() {
        tagsLayout.setVisibility(View.GONE);
        editTagsButton.setVisibility(View.GONE);
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Opens the panel. The top space first snaps to the full available height, placing the panel
     * just below it at its final size; it then shrinks to the collapsed height. Example: available
     * 1200, collapsed 300: the top space goes from 1200 to 300 over 500 ms while the panel stays
     * 900 tall.
     */
    private void collapse(DetailsAnimationCallback callback) {
        int currentHeight = getAvailableHeight();
        topSpace.getLayoutParams().height = currentHeight;
        detailsView.getLayoutParams().height = currentHeight - getCollapsedHeight();

        ValueAnimator heightAnimator = ValueAnimator.ofInt(currentHeight, getCollapsedHeight());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                topSpace.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                topSpace.getParent().requestLayout();
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
                callback.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // expanded becomes true only once the opening animation has finished.
                expanded = true;
                animating = false;
                callback.onAnimationEnd();
                // Moves accessibility focus to the panel after it has opened.
                detailsView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled open clears animating but leaves expanded unchanged.
                animating = false;
                callback.onAnimationEnd();
            }
        });

        heightAnimator.setDuration(500);
        List<Animator> animators = new ArrayList<>();
        animators.add(heightAnimator);
        for (View animatedView : animatedViews) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(animatedView, "alpha", 1f, 0.2f);
            animator.setDuration(500);
            animators.add(animator);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();

        // Don't let talkback find the other content
        for (View animatedView : animatedViews) {
            animatedView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    private void loadRemoteItems() {
        loadPodroll();
        loadPublisher();
    }

    private void loadPodroll() {
        Podroll podroll = podcast.getPodroll();

        if (podroll == null || podroll.isEmpty()) {
            return;
        }
        // Counts callbacks from both success and failure; a one-element array is used because the
        // lambdas need an effectively final holder.
        final int[] returnedData = {0};
        final int podrollSize = podroll.getRemoteItems().size();
        // The section is bound once, after every item has answered. For example, with 3 items
        // where 2 resolve and 1 fails, it shows 2 podcasts after the third callback.
        for (RemoteItem remoteItem : podroll.getRemoteItems()) {

            PodcastResolver.resolveRemoteItem(activity,
                                              remoteItem,
                                              returnedPodroll -> {
                                                  // A callback arriving after the activity is
                                                  // destroyed returns without counting, so the podroll
                                                  // section is then never bound.
                                                  if (AndroidUtils.isContextDestroyed(activity)) {
                                                      return;
                                                  }
                                                  if (returnedPodroll.getPodcast() != null) {
                                                      if (podrollItems == null) {
                                                          podrollItems = new ArrayList<>();
                                                      }
                                                      podrollItems.add(returnedPodroll.getPodcast());
                                                  }
                                                  // An item that resolves without a podcast is counted
                                                  // but adds nothing to the list.
                                                  returnedData[0]++;
                                                  if (returnedData[0] == podrollSize) {
                                                      showPodrollPeople();
                                                  }
                                              },
                                              () -> {
                                                  if (AndroidUtils.isContextDestroyed(activity)) {
                                                      return;
                                                  }
                                                  returnedData[0]++;
                                                  if (returnedData[0] == podrollSize) {
                                                      showPodrollPeople();
                                                  }
                                                  DebugLogger.warn("PodcastGuru",
                                                                   "Failed to resolve podroll item " + remoteItem);
                                              }
            );
        }
    }

    /**
     * Replaces the publisher with the podcast resolved from the podcast's remote item; with no
     * remote item the publisher stays null and the section is not rebound.
     */
    private void loadPublisher() {
        publisher = null;
        RemoteItem remoteItem = podcast.getRemoteItem();
        if (remoteItem == null) {
            return;
        }

        PodcastResolver.resolveRemoteItem(activity, remoteItem, returnedRemoteItem -> {
            publisher = returnedRemoteItem.getPodcast();
            showPublisher();
        }, () -> {
            // Failure still binds the section, with the null publisher set above.
            showPublisher();
            DebugLogger.warn("PodcastGuru", "Failed to resolve publisher item " + remoteItem);
        });
    }

    /**
     * Can be called while the panel is open or closed. It resets the text sections, starts an
     * asynchronous cover load and always reruns the opening animation.
     */
    public void bind(Podcast podcastToBind, ParsedRecord credits, DetailsAnimationCallback callback) {
        podcast = podcastToBind;
        this.credits = credits;

        // Serves as both the failed-load background and the palette fallback in CoverArtListener.
        int defaultColor = ContextCompat.getColor(activity, android.R.color.background_dark);

        TextView title = detailsView.findViewById(R.id.podcast_title);
        title.setText(podcast.getOwner());

        TextView subTitle = detailsView.findViewById(R.id.podcast_author);
        subTitle.setText(podcast.getTitle());

        TextView summary = detailsView.findViewById(R.id.podcast_summary);
        // TextUtils.isEmpty covers null as well as empty. Non-empty text is trimmed, parsed as
        // HTML, and its web URLs made clickable.
        if (!TextUtils.isEmpty(podcast.getPublisher())) {
            summary.setText(HtmlText.fromHtml(podcast.getPublisher().trim()));
            Linkify.addLinks(summary, Linkify.WEB_URLS);
        } else {
            summary.setText(R.string.no_podcast_summary_available);
        }

        // AI Generated layout
        aiGeneratedLayout.setVisibility(podcast.hasTranscripts() ? View.VISIBLE : View.GONE);

        RequestListener requestListener = new CoverArtListener(this, defaultColor, podcast);

        // getDisplayName() is the image model here, as it is for the album art photo view;
        // asBitmap matches the Bitmap cast in CoverArtListener.
        Glide.with(activity)
                   .asBitmap()
                   .load(podcastToBind.getDisplayName())
                   .error(R.drawable.no_album_art)
                   .listener(requestListener)
                   .into(albumArt);

        PodcastDetailViews.bindLicense(detailsView, podcastToBind.getGuid(), podcastToBind.getFunding());
        PodcastDetailViews.bindLocation(detailsView, podcastToBind.getLocation());
        PodcastDetailViews.bindSocialInteracts(detailsView, podcastToBind.getSocialInteracts());
        // Uses the podcast and credits just assigned above.
        bindCreditsClick();

        listsButton.setVisibility(credits != null && credits.isEnabled() ? View.VISIBLE : View.GONE);

        // The panel is attached only while detached. After expand removes it, the next bind
        // re-adds it and shows the wrapper again.
        if (detailsView.getParent() == null) {
            View container = (View) mainContent.getParent();
            ((ViewGroup) container.findViewById(R.id.details_container)).addView(detailsView);
            container.findViewById(R.id.details_container_wrapper).setVisibility(View.VISIBLE);

            // Tapping the visible strip above the panel asks the activity to close the details.
            topSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().closeDetails();
                }
            });
        }

        collapse(callback);

        // Remote items load only on this controller's first bind; later binds keep the podroll and
        // publisher from that first load.
        if (!loaded) {
            loaded = true;
            loadRemoteItems();
        }

        // Back presses are enabled while the panel is open; expand disables them again.
        activity.setBackPressEnabled(true);
    }

    /**
     * onStart fires when a height animation starts; onAnimationEnd fires when it ends or is
     * cancelled.
     */
    public interface DetailsAnimationCallback {
        void onStart();

        void onAnimationEnd();
    }

}
