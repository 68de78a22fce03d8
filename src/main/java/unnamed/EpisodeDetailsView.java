package unnamed;

import com.bumptech.glide.Glide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.icu.text.DateFormat;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastPerson;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.CreditsActivity;
import com.dranerex.podcastguru.activity.ListOfPodchaserListsActivity;
import com.dranerex.podcastguru.activity.ReviewListActivity;
import com.dranerex.podcastguru.fragment.base.BaseEpisodeListFragment;
import com.dranerex.podcastguru.fragment.base.BaseSequentialEpisodeListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.TextNode;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import androidx.palette.graphics.Palette;
import com.dranerex.podcastguru.manager.ColorCacheManager;
import android.animation.AnimatorListenerAdapter;

/**
 * Holds no lifecycle of its own: the host fragment must call bind to show an item, and forward
 * playback, download and layout changes through updatePlayButton, updateDownloadState and
 * updateLayout.
 */
public class EpisodeDetailsView
{
    /**
     * A timestamp is h:mm or h:mm:ss with a one- or two-digit leading part and minutes and seconds
     * limited to 00-59, so "1:05:30" and "12:07" match but "1:75" does not. It must start the text
     * or follow whitespace, a dash, an opening bracket, ';', '*' or '_'. That preceding character
     * is consumed by the match, not just looked at. It must be followed by the end, ": " or
     * closing punctuation; '&' is allowed so a timestamp followed by an escaped entity such as
     * "&amp;" still matches.
     */
    private static final Pattern TIMESTAMP_PATTERN = Pattern.compile(
            "(?:^|[\\s\\u2013\\u2014(\\-;\\[*_])(?<ts>\\d{1,2}:[0-5]\\d(?::[0-5]\\d)?)(?=$|:\\s|[\\s\\u2013\\u2014)\\-&\\].;,?!*_])");

    /**
     * Elements whose direct text nodes linkifyDescription leaves untouched. Anchors are excluded
     * separately through hasAnchorAncestor, so existing links are never nested inside new ones.
     */
    private static final Set<String> HTML_SKIP_TAGS = new HashSet<>(
            Arrays.asList("title", "textarea", "plaintext")
    );

    /**
     * Host fragment that supplies the inflater, the expanded and collapsed heights, the
     * repositories and the playback, download and boost actions. Its getActivity and getContext
     * results are checked before use, because either may be null.
     */
    private final BaseEpisodeListFragment fragment;
    /**
     * Host view group searched by id for the details container, its wrapper, the top spacer and
     * the views that fade; this class adds views to it and removes them.
     */
    private final ViewGroup container;
    /**
     * Inflated once in the constructor and reused for every item. It is attached to
     * details_container on bind when it has no parent, and removed when the hide animation ends or
     * is cancelled.
     */
    private final View detailsView;
    /**
     * Spacer found in the host container, not in detailsView. Its height is animated between the
     * expanded and collapsed heights, and tapping it hides the details.
     */
    private final View topSpace;
    private final View detailsContainer;
    private final View titleContainer;
    private final ImageView albumArt;
    private final NestedScrollView summaryScroll;
    private final TextView podcastAuthor;
    private final View ratingBarLayout;
    private final RatingBar ratingBar;
    private final TextView ratingsNumber;
    private final FloatingActionButton actionButton;
    private final TextView durationAndSize;
    private final TextView summaryView;
    private final TextView titleView;
    private final TextView titleExtendedView;
    private final TextView dateView;
    private final View downloadStateContainer;
    private final ImageView downloadStateIcon;
    private final TextView downloadStateText;
    private final TextView reviewsButton;
    private final TextView listsButton;
    private final ImageView boostButton;

    /**
     * Main-looper handler; bind removes every pending callback and message on it before showing
     * the details.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Host views (list, cover art, buttons) that fade to 0.2 alpha and are hidden from
     * accessibility while the panel is open. Only the views found non-null in the constructor are
     * included.
     */
    private final List<View> animatedViews;
    private final View aiGeneratedLayout;
    /**
     * Fallback color for the title and download-state backgrounds when artwork fails. It is also
     * the default for palette extraction and the color cache.
     */
    private final int backgroundColor;

    /**
     * True while an open or close height animation runs. updateLayout defers its work while this
     * is set.
     */
    private boolean animating;
    /**
     * Set at the start of showDetails and cleared at the start of hideDetails, so it reflects the
     * target state rather than a finished animation.
     */
    private boolean detailsShown;
    /**
     * Records that updateLayout was called during an animation. Only the open animation's end or
     * cancel handler replays it.
     */
    private boolean layoutPending;

    /**
     * Currently bound item. Async callbacks compare their own item against it to discard late
     * results for an earlier item.
     */
    private FeedItem item;
    /**
     * Latest rating from RatingLoadCallback; updateRating reads it without a null check, so it
     * must be set first.
     */
    private PodcastRating ratingSummary;
    /**
     * Podcast loaded for the bound item, or null until the load finishes or if it returns no data.
     * The boost button needs it.
     */
    private Podcast podcast;
    /**
     * Cleared on every bind, so credits show only item contributors until the review summary for
     * the new item arrives.
     */
    private ReviewSummary reviewSummary;

    /**
     * Looks up every child view once and wires the click handlers that do not depend on the item.
     * Those handlers read the item field when clicked, so they follow later binds.
     */
    public EpisodeDetailsView(BaseEpisodeListFragment fragment, ViewGroup container)
    {
        this.fragment = fragment;
        this.container = container;
        // Inflated without attaching to the container; bind attaches the view under
        // details_container instead.
        detailsView = fragment.getLayoutInflater().inflate(R.layout.component_episode_details, container, false);
        topSpace = container.findViewById(R.id.details_top_space);
        detailsContainer = detailsView.findViewById(R.id.container_episode_details);
        titleContainer = detailsView.findViewById(R.id.container_episode_title);
        albumArt = detailsView.findViewById(R.id.album_art);
        summaryScroll = detailsView.findViewById(R.id.episode_summary_scroll_container);
        podcastAuthor = detailsView.findViewById(R.id.podcast_author);
        ratingBarLayout = detailsView.findViewById(R.id.rating_bar_layout);
        ratingBar = detailsView.findViewById(R.id.episode_rating_bar);
        ratingsNumber = detailsView.findViewById(R.id.ratings_number_txt);
        actionButton = detailsView.findViewById(R.id.action_button);
        durationAndSize = detailsView.findViewById(R.id.episode_duration_and_size);
        summaryView = detailsView.findViewById(R.id.episode_summary);
        titleView = detailsView.findViewById(R.id.episode_title);
        titleExtendedView = detailsView.findViewById(R.id.episode_title_extended);
        dateView = detailsView.findViewById(R.id.episode_date);
        downloadStateContainer = detailsView.findViewById(R.id.container_download_state);
        downloadStateIcon = detailsView.findViewById(R.id.icon_download_state);
        downloadStateText = detailsView.findViewById(R.id.text_download_state);
        reviewsButton = detailsView.findViewById(R.id.btn_reviews);
        listsButton = detailsView.findViewById(R.id.btn_lists);
        boostButton = detailsView.findViewById(R.id.boost_button);
        RecyclerView recyclerView = fragment.getRecyclerView();
        aiGeneratedLayout = detailsView.findViewById(R.id.layout_ai_generated);

        // Opens the photo viewer only when an item is bound and the fragment still has an
        // activity.
        albumArt.setOnClickListener(v2 -> {
            FragmentActivity activity = this.fragment.getActivity();
            if (item != null && activity != null)
            {
                PodcastHelper.openPhotoView(activity, item.getArtworkUrl(), item.getTitle(), albumArt);
            }
        });

        // Collected in a fixed order; the fade and accessibility loops in showDetails and
        // hideDetails treat every entry the same.
        animatedViews = new ArrayList<>();
        if (recyclerView != null)
        {
            animatedViews.add(recyclerView);
        }
        View coverArt = container.findViewById(R.id.cover_art);
        if (coverArt != null)
        {
            animatedViews.add(coverArt);
        }
        View buttonsLayout = container.findViewById(R.id.buttons_layout);
        if (buttonsLayout != null)
        {
            animatedViews.add(buttonsLayout);
        }

        // The static labels are rewritten as underlined text. loadReviewSummary later replaces the
        // reviews label with a count-specific one.
        listsButton.setText(AndroidUtils.underlineText(listsButton.getText().toString()));
        reviewsButton.setText(AndroidUtils.underlineText(reviewsButton.getText().toString()));
        reviewsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context ctx = fragment.getContext();
                if (ctx != null && item instanceof Episode)
                {
                    Intent intent = ReviewListActivity.createEpisodeIntent(ctx, (Episode) item);
                    fragment.startActivity(intent);
                }
            }
        });
        listsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context ctx = fragment.getContext();
                if (ctx != null && item instanceof Episode)
                {
                    Intent intent = ListOfPodchaserListsActivity.createIntentForEpisode(ctx, (Episode) item);
                    fragment.startActivity(intent);
                }
            }
        });

        // When PodchaserManager reports an access token, the icon drawables around the ratings
        // count are removed.
        Context ctx = container.getContext();
        if (PodchaserManager.getInstance(ctx).hasAccessToken())
        {
            ratingsNumber.setCompoundDrawables(null, null, null, null);
        }

        boostButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (item != null && podcast != null)
                {
                    fragment.openBoostScreen(podcast, item, null, null, false);
                }
            }
        });

        // Resolved once from the platform's dark background color and reused for every item.
        backgroundColor = ContextCompat.getColor(ctx, android.R.color.background_dark);
    }

    /**
     * Resizes the spacer and panel to the fragment's current heights. For example, a collapsed
     * height of 200 and an expanded height of 1200 give a 200-pixel spacer and a 1000-pixel panel.
     * When called during an animation it only sets layoutPending; when the details are hidden it
     * clears the flag and changes nothing.
     */
    public void updateLayout()
    {
        // Defer the layout update until the running animation has finished.
        if (animating)
        {
            layoutPending = true;
            return;
        }

        layoutPending = false;
        if (detailsShown)
        {
            // The panel takes the space below the collapsed spacer, so the spacer and panel
            // together fill the expanded height.
            topSpace.getLayoutParams().height = getCollapsedHeight();
            detailsContainer.getLayoutParams().height = getExpandedHeight() - getCollapsedHeight();
            ViewParent parent = detailsContainer.getParent();
            if (parent != null)
            {
                parent.requestLayout();
            }
        }
    }

    public boolean isDetailsShown()
    {
        return detailsShown;
    }

    /**
     * Fills every section for the item, starts the podcast, rating and review loads, and then
     * always runs showDetails, even when the panel is already open. Precondition: item is
     * non-null, and any item that is not a LiveEpisode is an Episode and a Track, because both
     * casts below depend on it.
     */
    public void bind(FeedItem item)
    {
        this.item = item;
        // Clears the previous item's review summary so its credits and buttons cannot carry over
        // to this item.
        this.reviewSummary = null;

        Context ctx = container.getContext();

        // Starts each newly bound description at the top, instead of at the previous item's scroll
        // offset.
        summaryScroll.scrollTo(0, 0);

        loadPodcast(item);

        // The AI-generated label is shown only for downloaded items.
        if (item.isDownloaded())
            aiGeneratedLayout.setVisibility(View.VISIBLE);
        else
            aiGeneratedLayout.setVisibility(View.GONE);

        // The description starts as item.getOwner(). For episodes it may be replaced by a
        // timestamp-linkified version.
        String summary = item.getOwner();

        // Live items show no duration or download state, and the action button appears only while
        // the episode is currently live.
        if (item instanceof LiveEpisode)
        {
            LiveEpisode live = (LiveEpisode) item;
            durationAndSize.setVisibility(View.GONE);
            LiveEpisodeViewHolder.setTimeText(dateView, live);
            actionButton.setVisibility(live.isCurrentlyLive() ? View.VISIBLE : View.GONE);
            dateView.setTypeface(dateView.getTypeface(), live.isLiveNow() ? Typeface.BOLD : Typeface.NORMAL);
            // Red while live now; otherwise white at 0x99 alpha (about 60 percent), the same color
            // the episode branch uses.
            dateView.setTextColor(live.isLiveNow() ? ctx.getColor(android.R.color.holo_red_dark) : 0x99FFFFFF);
            downloadStateContainer.setVisibility(View.GONE);

            // Binds the live item's content links and chat URL, which the episode branch clears by
            // passing nulls.
            PodcastDetailViews.bindContentLinks(detailsView, live.getContentLinks(), live.getChatUrl());
        }
        else
        {
            // Restores the play button, download state, date style and click handlers that a
            // previously bound live item may have changed.
            Episode episode = (Episode) item;

            actionButton.setVisibility(View.VISIBLE);
            updateDownloadState(episode);

            String durationMsg = TimeFormatter.formatDuration(durationAndSize.getContext(), episode.getDuration());
            // Bytes are integer-divided twice by 1024, so files under 1 MB give 0 and the size is
            // omitted. For example, 52,428,800 bytes gives 50, shown as "(50mb)".
            long numMb = episode.getMediaFor(ctx, Track.TrackSource.DOWNLOAD).getSize() / 1024 / 1024;

            String durationContentDescription;
            if (numMb > 0)
            {
                // Screen readers get the plural megabytes resource, while the visible text uses
                // the compact "(Nmb)" suffix.
                durationContentDescription = durationMsg + " "
                        + ctx.getResources().getQuantityString(R.plurals.n_megabytes, (int) numMb, numMb);
                durationMsg += " (" + numMb + "mb)";
            } else
            {
                durationContentDescription = durationMsg;
            }

            durationAndSize.setVisibility(View.VISIBLE);
            durationAndSize.setText(durationMsg);
            durationAndSize.setContentDescription(durationContentDescription);
            // Uses a locale-aware medium date and short time format for the publish date.
            DateFormat sdf3 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            dateView.setText(sdf3.format(episode.getPublishDate()));

            dateView.setTextColor(0x99FFFFFF);
            dateView.setTypeface(dateView.getTypeface(), Typeface.NORMAL);
            downloadStateContainer.setVisibility(View.VISIBLE);
            // Tapping the download state queues only this episode.
            downloadStateContainer.setOnClickListener(view -> fragment.downloadEpisodes(Collections.singletonList(episode)));
            // Passing nulls clears content links left over from a live item bound earlier.
            PodcastDetailViews.bindContentLinks(detailsView, null, null);

            // linkifyDescription returns null when no timestamp was linked or parsing failed; the
            // original description is then kept.
            String updatedSummary = linkifyDescription(summary, episode.getDuration());
            if (updatedSummary != null)
            {
                summary = updatedSummary;
            }
        }

        // Passing true hides the rating bar until the new rating arrives, so the previous item's
        // rating is not shown.
        loadRating(ctx, item, true);

        actionButton.setOnClickListener(v -> fragment.togglePlayPause(item));

        if (!TextUtils.isEmpty(summary))
        {
            summaryView.setMovementMethod(new TimestampMovementMethod(new TimestampMovementMethod.TimestampListener()
            {
                @Override
                public boolean onTimestampClick(String url)
                {
                    if (item instanceof Episode)
                    {
                        if (url.startsWith("timestamp://"))
                        {
                            long newPositionMillis = Long.parseLong(url.substring(12)) * 1000;
                            Episode episode = (Episode) item;

                            episode.setPosition(newPositionMillis);

                            // If resuming at the stored position is not possible, playback is
                            // started instead.
                            if (!PodcastHelper.resumeAtEpisodePosition(ctx, episode))
                            {
                                fragment.startEpisodePlayback(episode, false);
                            }

                            return true;
                        }
                    }
                    return false;
                }
            }));
            // Styled links, then trailing whitespace (which Jsoup output and paragraph tags often
            // leave) is removed, so the text view does not end with blank space.
            summaryView.setText(StringUtils2.trimEndWhitespace(HtmlText.styleLinks(summary, 1)));
        } else
        {
            summaryView.setText(R.string.no_episode_summary_available);
        }

        titleView.setText(item.getTitle());
        titleExtendedView.setText(item.getTitle());

        // The listener captures this item, because its collection name keys the cached background
        // color.
        ImageLoadListener listener = new ImageLoadListener(item);

        PodcastDetailViews.bindSeasonEpisode(detailsView, item);
        PodcastDetailViews.bindLicense(detailsView, item.getLicenseName(), item.getLicenseUrl());
        PodcastDetailViews.bindLocation(detailsView, item.getLocation());
        PodcastDetailViews.bindSocialInteracts(detailsView, item.getSocialInteracts());

        // At this point reviewSummary is null, so the list holds only up to three item
        // contributors; updateCredits rebuilds it when the summary arrives.
        List<NamedTypeRef> entries = buildCreditEntries();

        PodcastDetailViews.bindPersons(detailsView, entries, null);

        loadReviewSummary(item);

        // The item is cast to Track for its art URI. The placeholder shows until loading finishes,
        // and the listener recolors the title background from the result.
        Glide.with(fragment)
                .asBitmap()
                .load(((Track) item).getTrackArtUri())
                .placeholder(R.drawable.no_album_art)
                .listener(listener)
                .into(albumArt);


        // Attached only when detached, which is on the first bind or after a hide animation
        // removed it. This keeps repeated binds from adding the view twice.
        if (detailsView.getParent() == null)
        {
            // Make the details visible.
            ViewGroup detailsContainer = container.findViewById(R.id.details_container);
            detailsContainer.addView(detailsView);
            container.findViewById(R.id.details_container_wrapper).setVisibility(View.VISIBLE);
            topSpace.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hideDetails();
                }
            });
        }

        // Drops any callbacks still queued on the handler from an earlier item before opening the
        // panel for this one.
        handler.removeCallbacksAndMessages(null);

        // Restarts the open animation from the expanded height even when the panel is already
        // open.
        showDetails();
    }


    /**
     * Precondition: ratingSummary is non-null; RatingLoadCallback calls this only after storing a
     * non-null rating.
     */
    public void updateRating()
    {
        ratingBar.setRating((float) ratingSummary.getRating());

        // The count is narrowed to int, as the plural lookup requires; it selects both the plural
        // form and the displayed number.
        int numRatings = (int) ratingSummary.getRatingCount();
        String ratingsNumberMsg = ratingsNumber.getResources().getQuantityString(R.plurals.n_ratings, numRatings, numRatings);
        ratingsNumber.setText(AndroidUtils.underlineText(ratingsNumberMsg));

        ratingBarLayout.setContentDescription(AccessibilityText.describeRating(ratingBar.getContext(), ratingSummary));
    }

    /**
     * Height of the spacer when the panel is fully closed, supplied by the fragment.
     */
    private int getExpandedHeight()
    {
        return this.fragment.getAvailableDetailsHeight();
    }

    /**
     * Returns null before any bind; updatePlayButton compares against this value.
     */
    public String getItemId()
    {
        return item == null ? null : item.getId();
    }

    /**
     * Lists review-summary credits first, skipping entries with empty names, then backfills with
     * item contributors until three distinct normalized names are used. The limit counts the
     * credits too, so with three credits no contributor is added. For example, credits A and B
     * with contributors B, C and D give A, B, C: B is a duplicate, and D arrives once three names
     * are used.
     */
    private List<NamedTypeRef> buildCreditEntries()
    {
        List<PodcastPersonEntry> source = Collections.emptyList();
        if (reviewSummary != null && reviewSummary.getCredits() != null)
        {
            source = reviewSummary.getCredits();
        }

        List<NamedTypeRef> result = new ArrayList<>();
        Set<String> usedKeys = new HashSet<>();

        // Credits are not capped or de-duplicated; every one with a name is kept and its
        // normalized name is recorded.
        for (PodcastPersonEntry entry : source)
        {
            Identifier person = entry.getType();
            if (TextUtils.isEmpty(person.getName()))
            {
                continue;
            }

            result.add(entry);
            usedKeys.add(PodcastDetailViews.normalizeName(person.getName()));
        }

        // backfill with item contributors
        if (item.getContributors() != null)
        {
            // The contributor list is cast from a raw list to PodcastPerson elements.
            for (PodcastPerson contributor : (List<PodcastPerson>) item.getContributors())
            {
                if (TextUtils.isEmpty(contributor.getName()))
                {
                    continue;
                }

                String key = PodcastDetailViews.normalizeName(contributor.getName());

                // skip contributors whose name is already listed; backfill stops at three names
                if (usedKeys.size() >= 3 || usedKeys.contains(key))
                {
                    // Contributors are skipped rather than the loop broken, so the rest of the
                    // list is still scanned but none are added.
                    continue;
                }

                // Wraps the contributor's name, image URL and link into an Identifier so
                // contributors bind through the same person views as credits.
                Identifier person = new Identifier(
                        null,
                        contributor.getName(),
                        contributor.getName(),
                        null,
                        null,
                        null,
                        null,
                        contributor.getImageUrl(),
                        null,
                        contributor.getUrl(),
                        null
                );

                // Records the normalized name so a later contributor with the same name is
                // skipped.
                result.add(new PodcastPersonEntry("", person, contributor.getRole(), 0, null));
                usedKeys.add(key);
            }
        }

        return result;
    }

    /**
     * Height the spacer shrinks to when the panel is open, supplied by the fragment.
     */
    private int getCollapsedHeight()
    {
        return this.fragment.getTopSpaceHeight();
    }

    /**
     * True while an open or close height animation runs.
     */
    public boolean isAnimating()
    {
        return animating;
    }

    /**
     * Checks the element itself and then each ancestor up to the root, whose parent is null. Text
     * anywhere inside an anchor is therefore left unlinked.
     */
    private boolean hasAnchorAncestor(Element el)
    {
        Element cur = el;
        while (cur != null)
        {
            if ("a".equals(cur.normalName()))
            {
                return true;
            }
            cur = cur.parent();
        }
        return false;
    }

    /**
     * Despite the name, this reports whether the download manager has the episode's id queued;
     * updateDownloadState shows that as downloading in progress.
     */
    private boolean isDownloadedById(Episode episode)
    {
        return AppComponents.getInstance()
                .getDownloadManager(fragment.getContext())
                .isDownloadQueued(episode.getEpisodeId());
    }

    private String linkifyTimestamps(String text, long episodeDurationMs)
    {
        // return value is null if no timestamps were found
        // hrefs use timestamp:// which MovementMethod recognizes as timestamps to skip to
        StringBuffer out = new StringBuffer();
        // StringBuffer is used because the Matcher appendReplacement and appendTail overloads take
        // it.
        Matcher m = TIMESTAMP_PATTERN.matcher(text);
        boolean found = false;

        while (m.find())
        {
            String ts = m.group("ts");
            int totalSec = parseTimestamp(ts, episodeDurationMs);
            if (totalSec < 0)
            {
                continue;
            }

            // The match starts at the boundary character, or at the start of the text for the "^"
            // alternative, in which case the prefix is empty.
            int prefixStart = m.start();
            int tsStart = m.start("ts");

            // Holds the consumed boundary character so it can be put back before the anchor.
            String prefix = text.substring(prefixStart, tsStart);
            String replacement = new StringBuilder(prefix)
                    .append("<a href=\"timestamp://").append(totalSec).append("\">")
                    .append(ts).append("</a>")
                    .toString();

            // Quoted so the replacement is inserted literally and never read as group references.
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
            found = true; // there was at least one valid find
        }

        // Skipping appendTail here is harmless, because the caller discards the buffer when null
        // is returned.
        if (!found)
        {
            return null;
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Non-episodes never show a rating. When hideWhileLoading is false, as in refreshRating, the
     * current rating stays visible until the new result replaces it.
     */
    private void loadRating(Context ctx, FeedItem item, boolean hideWhileLoading)
    {
        if (!(item instanceof Episode))
        {
            ratingBarLayout.setVisibility(View.GONE);
            return;
        }

        // GONE here frees the space while loading; a failure or a null result later uses INVISIBLE
        // instead, which keeps the space.
        if (hideWhileLoading)
        {
            ratingBarLayout.setVisibility(View.GONE);
        }

        // Success goes to RatingLoadCallback, which shows or hides the rating bar.
        AppComponents.getInstance().getRatingManager(ctx).loadEpisode((Episode) item,
                new RatingLoadCallback(ctx),
                new Callbacks.FailureCallback<Exception>()
                {
                    @Override
                    public void handleFailure(Exception e)
                    {
                        // On failure the rating bar is hidden but still takes its space in the
                        // layout.
                        ratingBarLayout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Clears the author and hides the boost button before loading, so the previous podcast's
     * values never show for the new item. The callback applies a result only if its item still
     * equals the bound one.
     */
    private void loadPodcast(FeedItem item)
    {
        Context ctx = container.getContext();
        // Left blank until the podcast title arrives, or permanently if the load returns no data.
        podcastAuthor.setText("");
        boostButton.setVisibility(View.GONE);

        // The cancelable comes from the fragment, tying the request to the fragment's lifetime.
        this.fragment.getPodcastRepository().loadPodcast(item.getCollectionId(), fragment.newCancelable(), result -> {
            // make sure it's still relevant
            if (item.equals(this.item))
            {
                Podcast podcast = result.getData();
                this.podcast = podcast;
                if (podcast != null)
                {
                    this.podcastAuthor.setText(podcast.getTitle());

                    // A missing or stale first value triggers an asynchronous refresh.
                    // PodcastValueCallback then recomputes the boost button when the refresh
                    // answers.
                    PodcastValue v = this.podcast.getFirstValue();
                    if (v == null || PodcastIndexRepository.isStale(v))
                    {
                        PodcastIndexRepository tpiRepo = PodcastIndexRepository.getInstance(ctx);
                        tpiRepo.refreshPodcastValue(this.podcast, new PodcastValueCallback(item));
                        // While the refresh runs, the button is shown only if the podcast already
                        // has value splits or the item carries its own values.
                        boostButton.setVisibility(this.podcast.hasValueSplits() || item.hasPodcastValues() ? View.VISIBLE : View.GONE);
                    } else
                    {
                        boostButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Only the bound item's button reflects playback: playing shows pause, a transition state
     * shows stop, and anything else shows play. State for any other episode id resets the button
     * to play. Objects.equals treats two nulls as equal, so a null id matches when nothing is
     * bound.
     */
    public void updatePlayButton(String episodeId, int state)
    {
        int description;
        int icon;

        // Compared against getItemId, which is null before any bind.
        if (Objects.equals(episodeId, getItemId()))
        {
            if (state == PlaybackState.STATE_PLAYING)
            {
                icon = R.drawable.ic_pause;
                description = R.string.pause;
            } else
            {
                // Transition states are the ones AudioRepository.transitionStates lists; they get
                // a stop button.
                if (AudioRepository.transitionStates.contains(state))
                {
                    icon = R.drawable.ic_stop;
                    description = R.string.stop;
                } else
                {
                    icon = R.drawable.ic_play;
                    description = R.string.play;
                }
            }
        } else
        {
            icon = R.drawable.ic_play;
            description = R.string.play;
        }

        actionButton.setImageResource(icon);
        actionButton.setContentDescription(actionButton.getContext().getString(description));
    }

    /**
     * Does nothing when the details are not shown. Otherwise it grows the spacer back to the
     * expanded height, scrolls the details to the top and fades the host views back in, all
     * started together. Then it restores accessibility and disables the fragment's back callback.
     * Detaching happens only when the height animation ends or is cancelled; a pending layout is
     * not replayed here.
     */
    public void hideDetails()
    {
        if (!detailsShown)
        {
            return;
        }

        // Auto-play is turned back on, the reverse of what showDetails does.
        fragment.setAutoPlay(true);
        animating = true;
        detailsShown = false;
        final ViewGroup detailsContainerScroll = container.findViewById(R.id.details_container_scroll_view);
        // Scrolls the outer details scroll view back to the top over 500 ms, while the height
        // animation takes 375 ms.
        ObjectAnimator scroller = ObjectAnimator.ofInt(detailsContainerScroll, "scrollY", detailsContainerScroll.getScrollY(), 0).setDuration(500);

        // Starts from the spacer's current height, so a hide during a partial open animates from
        // wherever the spacer is.
        ValueAnimator heightAthimer = ValueAnimator.ofInt(topSpace.getLayoutParams().height, getExpandedHeight());
        heightAthimer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int step = (Integer) animation.getAnimatedValue();

                topSpace.getLayoutParams().height = step;
                // Changing layout params alone does not relayout, so the parent is asked to
                // relayout on every frame.
                topSpace.getParent().requestLayout();
            }
        });
        // Both the end and cancel handlers detach the panel and hide the wrapper, but only a
        // normal end hides the fragment overlay.
        heightAthimer.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {
                animating = false;

                ViewGroup detailsContainer = container.findViewById(R.id.details_container);
                detailsContainer.removeView(detailsView);
                container.findViewById(R.id.details_container_wrapper).setVisibility(View.GONE);
            }


            @Override
            public void onAnimationEnd(Animator animation)
            {
                animating = false;

                ViewGroup detailsContainer = container.findViewById(R.id.details_container);
                detailsContainer.removeView(detailsView);
                container.findViewById(R.id.details_container_wrapper).setVisibility(View.GONE);
                fragment.showOverlay(false);
            }
        });

        heightAthimer.setDuration(375);

        List<Animator> animations = new ArrayList<>();
        animations.add(heightAthimer);
        animations.add(scroller);

        // The fade starts at a fixed 0.2, the alpha that showDetails leaves the views at.
        for (View v : animatedViews)
        {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0.2f, 1f)
                    .setDuration(500);
            animations.add(fadeIn);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        set.start();

        // Accessibility is restored as soon as the hide starts, not when the animation finishes.
        for (View v : animatedViews)
        {
            v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

        // Called after the animations start; showDetails itself does not enable the back callback.
        this.fragment.disableBackCallback();
    }

    /**
     * Returns without changing state if the fragment has no activity. Otherwise it sets the spacer
     * to the expanded height and sizes the panel to fill the space below the collapsed spacer.
     * Shrinking the spacer then slides the panel up while the host views fade to 0.2.
     */
    private void showDetails()
    {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity == null)
        {
            return;
        }

        // Set before the animation starts, so isDetailsShown is already true while the panel is
        // still sliding in.
        detailsShown = true;
        fragment.setAutoPlay(false);

        // The spacer is first set to the expanded height so the panel starts fully out of view,
        // whatever height the spacer had before.
        int topHeight = getExpandedHeight();
        topSpace.getLayoutParams().height = topHeight;
        detailsContainer.getLayoutParams().height = topHeight - getCollapsedHeight();

        // Runs for 500 ms from the expanded to the collapsed height, with a parent relayout on
        // every frame.
        ValueAnimator animator = ValueAnimator.ofInt(topHeight, getCollapsedHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int step = (Integer) animation.getAnimatedValue();

                topSpace.getLayoutParams().height = step;
                topSpace.getParent().requestLayout();
            }
        });
        // animating is set in onAnimationStart. The end and cancel handlers clear it and apply any
        // layout that updateLayout deferred in the meantime.
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {
                animating = false;

                if (layoutPending)
                {
                    updateLayout();
                }
            }


            @Override
            public void onAnimationStart(Animator animation)
            {
                animating = true;
                fragment.showOverlay(true);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                animating = false;
                if (layoutPending)
                {
                    updateLayout();
                }

                // After the slide-in, accessibility focus is announced on the details container so
                // screen readers move to the new panel.
                detailsContainer.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });
        animator.setDuration(500);

        List<Animator> animations = new ArrayList<>();
        animations.add(animator);

        for (View v : animatedViews)
        {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.2f)
                    .setDuration(500);
            animations.add(fadeOut);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        set.start();

        // Hides the host views and all their descendants from accessibility while the panel covers
        // them.
        for (View v : animatedViews)
        {
            v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Adds up the components from the right with multipliers 1, 60 and 3600, so "1:05:30" gives 30
     * + 300 + 3600 = 3930 and a two-part "12:07" is read as minutes and seconds, 727. Returns -1
     * on a parse failure or when the time exceeds the episode duration plus one minute. A duration
     * of zero or less disables the duration check.
     */
    private int parseTimestamp(String timestamp, long episodeDurationMs)
    {
        String[] tsTokens = timestamp.split(":");
        int magnitude = 1;
        // With a 600,000 ms episode, "12:07" gives 727,000 ms, which exceeds 660,000 ms, so -1 is
        // returned and the text is not linked.
        int totalSec = 0;
        // components are h:m:s or m:s; walk from the seconds upwards
        for (int i = tsTokens.length - 1; i >= 0; --i)
        {
            try
            {
                totalSec += Integer.parseInt(tsTokens[i]) * magnitude;
            }
            catch (NumberFormatException nfe)
            {
                DebugLogger.error("PodcastGuru", "Failed to parse timestamp component: " + tsTokens[i], nfe);
                return -1;
            }
            magnitude *= 60;
        }

        // 1000L forces long arithmetic for the comparison with the millisecond duration.
        if (episodeDurationMs > 0 && totalSec * 1000L > episodeDurationMs + 60_000)
        {
            return -1;
        }
        return totalSec;
    }

    /**
     * A null argument falls back to the bound item when that is an Episode; with no episode at
     * all, or with the fragment detached, nothing changes. The three states are downloaded, queued
     * (shown as downloading, with blinking text) and not downloaded; both non-blinking states
     * clear the animation.
     */
    public void updateDownloadState(Episode episode)
    {
        if (this.fragment.getContext() == null)
        {
            return;
        }

        // Lets callers pass null to refresh the bound item's download state.
        if (episode == null && item instanceof Episode)
        {
            episode = (Episode) item;
        }

        if (episode == null)
        {
            return;
        }

        Context ctx = container.getContext();
        OfflineEpisodeRepository downloadManager = OfflineEpisodeRepository.getInstance(ctx);
        // Downloaded is checked before queued, so an episode in both states shows as downloaded.
        if (downloadManager.isDownloaded(episode))
        {
            downloadStateText.clearAnimation();
            downloadStateIcon.setImageResource(R.drawable.ic_state_download_on);
            downloadStateText.setText(R.string.state_downloaded);
        } else if (isDownloadedById(episode))
        {
            // The text blinks between invisible and visible every 750 ms, reversing indefinitely
            // until another state clears the animation. Each call starts a fresh animation, which
            // replaces the previous one.
            Animation blinker = new AlphaAnimation(0.0f, 1.0f);
            blinker.setDuration(750);
            blinker.setRepeatMode(Animation.REVERSE);
            blinker.setRepeatCount(Animation.INFINITE);
            downloadStateIcon.setImageResource(R.drawable.ic_state_download_off);
            downloadStateText.setText(R.string.state_downloading);
            downloadStateText.startAnimation(blinker);
        } else
        {
            downloadStateIcon.setImageResource(R.drawable.ic_state_download_off);
            downloadStateText.setText(R.string.state_not_downloaded);
            downloadStateText.clearAnimation();
        }
    }

    /**
     * Rebuilds the credit list from the current review summary. A click handler that opens the
     * credits screen is attached only when the summary has a URL; otherwise the persons are bound
     * without one.
     */
    private void updateCredits()
    {
        List<NamedTypeRef> entries = buildCreditEntries();

        View.OnClickListener listener = null;
        // With no summary, or a summary without a URL, the credits are not clickable.
        if (reviewSummary != null && !TextUtils.isEmpty(reviewSummary.getUrl()))
        {
            listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Context ctx = fragment.getContext();
                    if (ctx != null && item instanceof Episode)
                    {
                        Intent intent = CreditsActivity.createIntentForEpisode(ctx, (Episode) item);
                        fragment.startActivity(intent);
                    }
                }
            };
        }

        PodcastDetailViews.bindPersons(detailsView, entries, listener);
    }

    /**
     * Both buttons are hidden up front and only shown again by a matching summary. Non-episodes
     * therefore never show them. The summary callback applies results only while the episode id
     * still matches the bound item's id.
     */
    private void loadReviewSummary(FeedItem item)
    {
        // Hidden at the start of every bind, so a previous item's review buttons cannot stay
        // visible.
        reviewsButton.setVisibility(View.GONE);
        listsButton.setVisibility(View.GONE);

        if (!(item instanceof Episode))
        {
            return;
        }

        final Episode episode = (Episode) item;
        final Context ctx = reviewsButton.getContext();
        PodchaserManager.getInstance(ctx).getEpisodeInfo(episode, new Callbacks.SuccessCallback<ReviewSummary>()
                {
                    @Override
                    public void onSuccess(ReviewSummary summary)
                    {
                        handleReviews(summary);
                    }

                    public void handleReviews(ReviewSummary rs)
                    {
                        // Discards summaries that arrive after another item was bound.
                        if (episode.getEpisodeId().equals(EpisodeDetailsView.this.item.getId()))
                        {
                            reviewSummary = rs;
                            updateCredits();

                            if (rs != null && !TextUtils.isEmpty(rs.getUrl()))
                            {
                                // do not show button until there is a link
                                reviewsButton.setVisibility(View.VISIBLE);
                                // A count of zero uses the generic label; otherwise the count is
                                // formatted into the label text.
                                if (rs.getCount() == 0)
                                {
                                    reviewsButton.setText(AndroidUtils.underlineText(ctx.getString(R.string.reviews_for_this_episode)));
                                } else
                                {
                                    reviewsButton.setText(AndroidUtils.underlineText(String.format(ctx.getString(R.string.reviews_for_this_episode_n), rs.getCount())));
                                }

                                // The lists button requires a verified summary as well as a URL.
                                if (rs.isVerified())
                                {
                                    listsButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                },
                null);
    }

    /**
     * Does nothing before the first bind. Otherwise it reloads the rating while keeping the
     * current one visible.
     */
    public void refreshRating()
    {
        if (item == null)
        {
            return;
        }

        Context ctx = container.getContext();
        loadRating(ctx, item, false);
    }

    /**
     * Only reloads while the panel is, or is about to be, open.
     */
    public void refreshIfDetailsShown()
    {
        if (detailsShown)
        {
            refreshRating();
        }
    }

    /**
     * Parses the description as HTML and linkifies timestamps in every direct text node of each
     * element. Elements inside anchors and those in HTML_SKIP_TAGS are skipped. Returns the whole
     * serialized document only if at least one node changed; otherwise, or on failure, returns
     * null so the caller keeps the original text.
     */
    private String linkifyDescription(String summary, long episodeDurationMs)
    {
        if (TextUtils.isEmpty(summary))
        {
            return null;
        }

        // Jsoup.parse wraps the fragment in html, head and body elements, and doc.html()
        // serializes them too.
        Document doc = Jsoup.parse(summary);
        boolean changed = false;
        // getAllElements returns its list before the loop, so anchors inserted below are not
        // visited again.
        for (Element el : doc.getAllElements())
        {
            if (hasAnchorAncestor(el))
            {
                continue;
            }

            if (HTML_SKIP_TAGS.contains(el.normalName()))
            {
                continue;
            }

            // Only direct text nodes are handled here; nested text is reached when the loop visits
            // the child element.
            for (TextNode textNode : el.textNodes())
            {
                String src = textNode.getWholeText();
                // The text is escaped before linkifying because before() parses it as HTML;
                // without this, a literal "<" or "&" in the text would be read as markup. That is
                // also why the pattern accepts "&" after a timestamp.
                String escaped = Entities.escape(src);
                String linked = linkifyTimestamps(escaped, episodeDurationMs);
                if (linked == null)
                {
                    continue;
                }

                try
                {
                    // The linked HTML is inserted before the node and the node is emptied. This
                    // swaps plain text for text plus anchors at the same spot.
                    textNode.before(linked);
                    textNode.text("");
                    changed = true;
                } catch (Exception e)
                {
                    DebugLogger.error("PodcastGuru", "Failed to modify description HTML", e);
                    // Any failure abandons the changes already made to this document; returning
                    // null makes bind use the original description.
                    return null;
                }
            }
        }

        // Serializes only when something changed; otherwise null tells the caller to keep the
        // original description.
        return changed ? doc.html() : null;
    }

    /**
     * Glide listener for the album art. Both paths return false, so Glide still places the image
     * or placeholder into the view itself.
     */
    private class ImageLoadListener implements RequestListener
    {
        private final FeedItem item;

        public ImageLoadListener(FeedItem item)
        {
            super();
            this.item = item;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
        {
            return handleImage((Bitmap) resource, model, target, dataSource, isFirstResource);
        }

        @Override
        public boolean onLoadFailed(GlideException visitor, Object model, Target target, boolean isFirstResource)
        {
            // On failure, the title and download-state backgrounds fall back to the dark color, on
            // the UI thread and only while the fragment has an activity.
            FragmentActivity activity = fragment.getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(() -> {
                    titleContainer.setBackgroundColor(backgroundColor);
                    downloadStateContainer.setBackgroundColor(backgroundColor);
                });
            }

            DebugLogger.error("PodcastGuru", "Failed to load image: " +
                    BaseSequentialEpisodeListFragment.class.getSimpleName() + ".displayEpisodeDetails()!");

            // Returning false leaves error handling and placeholder display to Glide.
            return false;
        }

        /**
         * Extracts the dominant color once per collection-name hash and caches it, so later
         * episodes of the same collection reuse it without running Palette again. The color is
         * applied to the title and download-state backgrounds on the UI thread.
         */
        boolean handleImage(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
        {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(() -> {
                    ColorCacheManager lookup = ColorCacheManager.getInstance(backgroundColor);
                    // Keyed by this listener's item, not the currently bound one.
                    int hash = item.getCollectionName().hashCode();
                    if (!lookup.containsKey(hash))
                    {
                        lookup.putColor(hash, Palette.from(resource).generate().getDominantColor(backgroundColor));
                    }
                    titleContainer.setBackgroundColor(lookup.getColor(hash));
                    downloadStateContainer.setBackgroundColor(lookup.getColor(hash));
                });
            }

            return false;
        }

    }

    /**
     * Receives the refreshed podcast value and recomputes the boost button for the item it was
     * created for.
     */
    private class PodcastValueCallback implements Consumer<PodcastValue>
    {
        private final FeedItem item;

        public PodcastValueCallback(FeedItem item)
        {
            this.item = item;
        }

        @Override
        public void accept(PodcastValue podcastValue)
        {
            handleValue(podcastValue);
        }


        private void handleValue(PodcastValue v)
        {
            // Ignored if another item was bound while the refresh ran.
            if (!item.equals(EpisodeDetailsView.this.item))
            {
                return;
            }
            if (v != null)
            {
                // The fetched value is merged into the loaded podcast's splits, and the podcast is
                // updated in place.
                List merged = PodcastIndexRepository.mergeValue(podcast.getValueSplits(), v);
                podcast.setValueSplits(merged);
            }

            // Boosts are allowed when either the podcast or the item itself has a value.
            boolean allowBoosts = podcast.getFirstValue() != null || item.getPodcastValue() != null;
            boostButton.setVisibility(allowBoosts ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Shows the rating bar when a non-null rating arrives and makes it open the review list. A
     * null result hides the bar but keeps its space.
     */
    private class RatingLoadCallback implements Callbacks.SuccessCallback<PodcastRating>
    {
        private final Context ctx;

        public RatingLoadCallback(Context ctx)
        {
            this.ctx = ctx;
        }

        @Override
        public void onSuccess(PodcastRating ratingSummary)
        {
            handleRating(ratingSummary);
        }

        private void handleRating(PodcastRating ratingSummary)
        {
            EpisodeDetailsView.this.ratingSummary = ratingSummary;

            // A null rating counts as no rating and hides the bar without collapsing its space.
            if (EpisodeDetailsView.this.ratingSummary == null)
            {
                ratingBarLayout.setVisibility(View.INVISIBLE);
            } else
            {
                ratingBarLayout.setVisibility(View.VISIBLE);
                updateRating();

                // The handler reads the item when clicked, so it opens reviews for whichever
                // episode is bound at that moment, using the context captured at load time.
                ratingBarLayout.setOnClickListener(view -> {
                    if (!(item instanceof Episode))
                    {
                        return;
                    }
                    ctx.startActivity(ReviewListActivity.createEpisodeIntent(ctx, (Episode) item));
                });
            }
        }
    }
}
