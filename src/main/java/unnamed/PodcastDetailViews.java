/*
 * Static helpers that fill the sections of a podcast detail screen from feed data, using views
 * looked up by id: content links, license, location, creators, podroll, publisher, the season and
 * episode label, and social accounts. Most section binders hide their container with GONE when the
 * data is null or empty. Container sections call removeAllViews before adding rows, so binding the
 * same view again does not stack duplicates. Link-like text is built by createLinkView or
 * colorizeText, and clicks go through PodcastHelper. List sections hand each row to a per-item
 * binder: bindPodcastCard, bindPerson or bindSocialInteract.
 */
package unnamed;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranerex.kitchensink.syndication.ContentLink;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastLocation;
import com.dranerex.kitchensink.syndication.PodcastSocialInteract;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.CreatorActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.model.Podcast;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import androidx.core.content.ContextCompat;

/**
 * Reusable views for showing podcast detail sections
 */
public abstract class PodcastDetailViews 
{
    /**
     * Builds an underlined purple TextView at 15sp whose click opens url through PodcastHelper.
     * bindContentLinks passes its own params to addView, and those replace the wrap-content params
     * set here.
     */
    public static TextView createLinkView(Context context, String url, String text)
    {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setTextSize(15f);
        textView.setTextColor(context.getColor(R.color.purple_text_color));
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(v -> PodcastHelper.openUrl(context, url));
        return textView;
    }

    /**
     * Shows the feed's content links, then an optional live-chat link, as one underlined row per
     * link. The section is hidden when there are no content links and no usable chat URL.
     */
    public static void bindContentLinks(View view, List<ContentLink> contentLinks, String liveChatUrl)
    {
        ViewGroup contentLinksLayout = view.findViewById(R.id.content_links);
        if (liveChatUrl!=null && !liveChatUrl.startsWith("http://") && !liveChatUrl.startsWith("https://"))
        {
            liveChatUrl = null;
        }

        if ((contentLinks==null || contentLinks.isEmpty()) && TextUtils.isEmpty(liveChatUrl))
        {
            contentLinksLayout.setVisibility(View.GONE);
        }
        else
        {
            contentLinksLayout.setVisibility(View.VISIBLE);
            // Clearing first means that binding again replaces the link rows instead of adding to
            // them.
            contentLinksLayout.removeAllViews();

            // The margin starts at 0 so the first row sits flush with the top, and becomes 12dp
            // after each added row. This spaces rows only between each other: two links plus chat
            // get margins 0, 12dp, 12dp.
            int topMargin = 0;
            Context context = contentLinksLayout.getContext();

            int topMarginPx = AndroidUtils.dpToPx(context, 12);
            if (contentLinks!=null)
            {
                for (ContentLink link : contentLinks)
                {
                    TextView textView = createLinkView(context, link.getUrl(), link.getText());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = topMargin;
                    contentLinksLayout.addView(textView, params);
                    topMargin = topMarginPx;
                }
            }

            if (!TextUtils.isEmpty(liveChatUrl))
            {
                TextView textView = createLinkView(context, liveChatUrl, context.getString(R.string.open_live_chat));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                // The chat link uses the running margin, so it is flush when there are no content
                // links and 12dp below the last link otherwise.
                params.topMargin = topMargin;
                contentLinksLayout.addView(textView, params);
            }
        }
    }

    /**
     * Colorize some text as a hyperlink
     * @param text Text to colorize
     * @return Formatted text
     */
    public static SpannableString colorizeText(String text, Context context)
    {
        // The color span covers the whole text, from 0 to length(), and is laid on top of the
        // underline made by AndroidUtils.underlineText.
        SpannableString spannable = AndroidUtils.underlineText(text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
            R.color.purple)), 0, spannable.length(), 0);
        return spannable;
    }

    /**
     * Shows the license label in license_text and hides it when both the license and the URL are
     * empty. When a URL exists, the license text is colorized and the whole TextView opens the URL
     * on click.
     */
    public static void bindLicense(View view, String license, String licenseUrl)
    {
        TextView licenseTextView = view.findViewById(R.id.license_text);
        if (TextUtils.isEmpty(license) && TextUtils.isEmpty(licenseUrl))
        {
            licenseTextView.setVisibility(View.GONE);
        }
        else
        {
            licenseTextView.setVisibility(View.VISIBLE);
            Resources res = view.getResources();

            if (TextUtils.isEmpty(license))
            {
                // With no license name, the URL string itself becomes the visible text, so a
                // URL-only license still shows something.
                license = licenseUrl;
            }

            if (TextUtils.isEmpty(licenseUrl))
            {
                // Without a URL the text stays plain and no click listener is set.
                licenseTextView.setText(res.getString(R.string.license) + " " + license);
            }
            else
            {
                Context context = view.getContext();
                SpannableString linkedText = colorizeText(license, context);
                // TextUtils.concat keeps the spans of linkedText while joining it to the plain
                // prefix. Joining with + would produce a String and lose the color and underline.
                licenseTextView.setText(TextUtils.concat(res.getString(R.string.license) + " ", linkedText));
                licenseTextView.setOnClickListener(v -> PodcastHelper.openUrl(context, licenseUrl));
            }
        }
    }

    /**
     * Shows the location section only when the location is non-null and not empty. A geo URI, if
     * present, makes the whole layout open that URI on click.
     */
    public static void bindLocation(View parentView, PodcastLocation location)
    {
        View layout = parentView.findViewById(R.id.location_layout);
        if (location==null || location.isEmpty())
        {
            layout.setVisibility(View.GONE);
        }
        else
        {
            layout.setVisibility(View.VISIBLE);

            TextView textView = layout.findViewById(R.id.location_text);
            if (!TextUtils.isEmpty(location.getTitle()))
            {
                // When the title is empty, the TextView keeps the text it already had, and that
                // text is what gets colorized below.
                textView.setText(location.getTitle());
            }

            Uri geoUri = location.getGeoUri();
            if (geoUri!=null)
            {
                // Underline to indicate it's a hyperlink
                Context context = parentView.getContext();
                // This colorizes the TextView's current text rather than the title, so it works
                // whether or not a title was just set.
                SpannableString linkedText = colorizeText(textView.getText().toString(), context);
                textView.setText(linkedText);

                layout.setOnClickListener(v -> PodcastHelper.openUri(context, geoUri));
            }
        }
    }

    /**
     * Bind a podcast card item.
     * @param podcast The podcast to bind.
     */
    public static void bindPodcastCard(View itemView, Podcast podcast)
    {
        ImageView imageView = itemView.findViewById(R.id.cover_art);
        TextView titleTextView = itemView.findViewById(R.id.podcast_title);
        TextView authorTextView = itemView.findViewById(R.id.podcast_author);

        // The cover image is loaded with Glide from the string returned by getDisplayName. When
        // that string is empty, no_album_art is shown; the same drawable is the placeholder while
        // loading.
        if (TextUtils.isEmpty(podcast.getDisplayName()))
        {
            imageView.setImageResource(R.drawable.no_album_art);
        }
        else
        {
            Glide.with(imageView.getContext())
                .load(podcast.getDisplayName())
                .placeholder(R.drawable.no_album_art)
                .into(imageView);
        }

        titleTextView.setText(podcast.getOwner());
        authorTextView.setText(podcast.getTitle());
        itemView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The context is read from itemView when the click happens. The podcast intent is
                // built with false as its third argument.
                Context context = itemView.getContext();
                context.startActivity(EpisodeListActivity.createPodcastIntent(context, podcast, false));
            }
        });
    }

    /**
     * Bind a person
     * @param itemView The item view
     * @param personRef The person to bind.
     */
    public static void bindPerson(View itemView, NamedTypeRef personRef, Set<String> roles)
    {
        ImageView imageView = itemView.findViewById(R.id.user_image);
        Context context = imageView.getContext();

        // Returns without binding when the context is already destroyed, because Glide.with
        // refuses a destroyed activity.
        if (AndroidUtils.isContextDestroyed(context))
        {
            return;
        }

        TextView nameTextView = itemView.findViewById(R.id.name);
        TextView roleTextView = itemView.findViewById(R.id.role);
        // The referenced Identifier supplies the image, name, id and URL. The role line comes only
        // from the roles set passed in, formatted by CreatorRoles.formatRoles.
        Identifier identifier = personRef.getType();

        if (!TextUtils.isEmpty(identifier.getImageUrl()))
        {
            Glide.with(itemView)
                .load(identifier.getImageUrl())
                .placeholder(R.drawable.no_album_art)
                .into(imageView);
        }
        else
        {
            imageView.setImageResource(R.drawable.no_album_art);
        }

        nameTextView.setText(identifier.getName());
        roleTextView.setText(CreatorRoles.formatRoles(context, roles));
        // When the identifier has neither an id nor a URL, the click does nothing.
        itemView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // With an id the person can be shown in the creator activity
                if (!TextUtils.isEmpty(identifier.getId()))
                {
                    Intent intent = CreatorActivity.createIntent(context, identifier);
                    context.startActivity(intent);
                }
                // If not, open the person's link, if any
                else if (!TextUtils.isEmpty(identifier.getUrl()))
                {
                    PodcastHelper.openUrl(context, identifier.getUrl());
                }
            }
        });
    }

    /**
     * Adds one row per distinct normalized name, in order of first appearance. All refs sharing
     * that name contribute their non-empty getName values to one roles set. A non-null listener
     * adds a show-all-creators link after the rows, even when persons is null.
     */
    public static void bindPersons(View parentView, List<NamedTypeRef> persons,
        View.OnClickListener listener)
    {
        // Holds the normalized keys already given a row, so later refs with the same key are
        // skipped.
        Set<String> nameSet = new HashSet<>();
        ViewGroup personLayout = parentView.findViewById(R.id.persons_layout);
        personLayout.removeAllViews();
        if (persons!=null)
        {
            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
            for (NamedTypeRef person : persons)
            {
                String nameKey = normalizeName(person.getType().getName());
                if (nameSet.contains(nameKey))
                {
                    continue;
                }
                nameSet.add(nameKey);

                Set<String> roles = new HashSet<>();

                NamedTypeRef rep = person;
                // Rescans the whole list for each distinct name, so the work grows with the square
                // of the list length. Example: refs "Pat Q" (role Host, no id) and "pat-q" (role
                // Producer, has id) both normalize to "patq". One row is bound with roles {Host,
                // Producer}, and the second ref is used because it has an id.
                for (NamedTypeRef person2 : persons)
                {
                    if (nameKey.equals(normalizeName(person2.getType().getName())))
                    {
                        if (!TextUtils.isEmpty(person2.getName()))
                        {
                            roles.add(person2.getName());
                        }

                        // Switches only while rep still has no id, so the first ref that has an id
                        // is the one bound.
                        if (rep.getType().getId()==null
                            && person2.getType().getId()!=null)
                        {
                            rep = person2;
                        }
                    }
                }

                // Inflating with attachToRoot false and then calling addView with MATCH_PARENT
                // width makes each row fill the container.
                View view = inflater.inflate(R.layout.component_podcast_person,
                    personLayout, false);
                bindPerson(view, rep, roles);
                personLayout.addView(view,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } 
        }

        if (listener!=null)
        {
            Context context = parentView.getContext();
            TextView moreTextView = new TextView(context);
            moreTextView.setText(AndroidUtils.underlineText(context.getString(R.string.show_all_creators)));
            moreTextView.setTextColor(ContextCompat.getColor(context, R.color.purple_text_color));
            moreTextView.setPadding(0,AndroidUtils.dpToPx(context, 12),0,
                AndroidUtils.dpToPx(context, 16));
            moreTextView.setOnClickListener(listener);
            personLayout.addView(moreTextView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Builds a comparison key by lowercasing in the default locale and removing every run of \W
     * characters. By default \W matches anything except ASCII letters, digits and underscore, so
     * "Dr. Pat-Q" becomes "drpatq" and accented letters are removed too. Null or empty input is
     * returned unchanged.
     */
    public static String normalizeName(String creatorName2)
    {
        if (TextUtils.isEmpty(creatorName2))
        {
            return creatorName2;
        }

        return creatorName2.toLowerCase().replaceAll("\\W+", "");
    }

    /**
     * Bind the podroll to a container view
     * @param parentView The parent view containing the podroll layout
     * @param podroll The list of podcasts in the podroll
     */
    public static void bindPodroll(View parentView, List<Podcast> podroll)
    {
        ViewGroup podrollLayout = parentView.findViewById(R.id.podroll_layout);
        // Children are cleared before the emptiness check, so an empty podroll leaves no stale
        // cards in the hidden layout.
        podrollLayout.removeAllViews();
        if (podroll==null || podroll.isEmpty())
        {
            podrollLayout.setVisibility(View.GONE);
        }
        else
        {
            podrollLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
            // The header is built in code. setTextSize comes after setTextAppearance so the 15sp
            // size overrides the size set by the style.
            TextView seeAlsoTextView = new TextView(parentView.getContext());
            seeAlsoTextView.setTextAppearance(R.style.AppTheme_TextAppearance_BodyText);
            seeAlsoTextView.setTextSize(15);
            seeAlsoTextView.setPadding(0, AndroidUtils.dpToPx(parentView.getContext(), 4),0,0);
            seeAlsoTextView.setText(R.string.see_also);
            podrollLayout.addView(seeAlsoTextView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Each podcast becomes a component_podroll_podcast card, bound by bindPodcastCard, in
            // list order below the header.
            for (Podcast podcast : podroll)
            {
                View view = inflater.inflate(R.layout.component_podroll_podcast,
                    podrollLayout, false);
                bindPodcastCard(view, podcast);
                podrollLayout.addView(view,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Bind the publisher to a container view
     * @param parentView The parent view containing the publisher layout
     * @param publisherPodcast The podcast representing the publisher
     */
    public static void bindPublisher(View parentView, Podcast publisherPodcast)
    {
        ViewGroup publisherLayout = parentView.findViewById(R.id.publisher_layout);
        publisherLayout.removeAllViews();
        // Works like bindPodroll but for a single podcast: a main_podcast header followed by one
        // card.
        if (publisherPodcast==null)
        {
            publisherLayout.setVisibility(View.GONE);
        }
        else
        {
            publisherLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
            TextView seeAlsoTextView = new TextView(parentView.getContext());
            seeAlsoTextView.setTextAppearance(R.style.AppTheme_TextAppearance_BodyText);
            seeAlsoTextView.setTextSize(15);
            seeAlsoTextView.setPadding(0, AndroidUtils.dpToPx(parentView.getContext(), 4),0,0);
            seeAlsoTextView.setText(R.string.main_podcast);
            publisherLayout.addView(seeAlsoTextView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View view = inflater.inflate(R.layout.component_podroll_podcast,
                publisherLayout, false);
            bindPodcastCard(view, publisherPodcast);
            publisherLayout.addView(view,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Builds the season part from the season title, or else from the truncated season number. It
     * then builds the episode part from the episode title, or else from the episode number. The
     * view is hidden only when the item has neither a season nor a season episode.
     */
    public static void bindSeasonEpisode(View itemView, FeedItem feedItem)
    {
        TextView seasonEpisodeText = itemView.findViewById(R.id.season_episode_text);
        if (!feedItem.hasSeason() && !feedItem.hasSeasonEpisode())
        {
            seasonEpisodeText.setVisibility(View.GONE);
        }
        else
        {
            seasonEpisodeText.setVisibility(View.VISIBLE);
            Resources res = itemView.getResources();

            // Example: no season title, season number 2.0, episode number 3.0 gives the season
            // string + " 2, " + the episode string + ": 3".
            String seasonStr = "";
            String keywords = feedItem.getSeasonTitle();
            if (!TextUtils.isEmpty(keywords))
            {
                seasonStr = res.getString(R.string.season) + " " + keywords;
            }
            else if (feedItem.getSeasonNumber()!=null)
            {
                // The season number is truncated toward zero, so both 2.0 and 2.7 show as 2.
                int season = (int)feedItem.getSeasonNumber().doubleValue();
                seasonStr = res.getString(R.string.season) + " " + season;
            }

            String episodeStr = "";

            if (!TextUtils.isEmpty(feedItem.getSeasonEpisodeTitle()))
            {
                // The comma goes on the season part only when that part is non-empty, so an
                // episode shown alone has no leading separator.
                if (!TextUtils.isEmpty(seasonStr))
                {
                    seasonStr += ", ";
                }
                episodeStr = res.getString(R.string.episode) + ": " + feedItem.getSeasonEpisodeTitle();
            }
            else if (feedItem.getSeasonEpisodeNumber()!=null)
            {
                if (!TextUtils.isEmpty(seasonStr))
                {
                    seasonStr += ", ";
                }
                // "0.#" keeps at most one decimal and drops a trailing zero, rounding half-even:
                // 5.0 shows as 5, 5.5 as 5.5, and 5.25 as 5.2.
                Format format = new DecimalFormat("0.#");
                episodeStr = res.getString(R.string.episode) + ": " + format.format(
                    feedItem.getSeasonEpisodeNumber());
            }
            seasonEpisodeText.setText(seasonStr+episodeStr);
        }
    }

    /**
     * Set the data in a social interact view
     * @param itemView The item view to bind
     * @param interact The interact representing a social interact
     */
    public static void bindSocialInteract(View itemView, PodcastSocialInteract interact)
    {
        ImageView logoImageView = itemView.findViewById(R.id.social_logo);

        Context context = logoImageView.getContext();
        // Returns early for a destroyed context, before touching any view.
        if (AndroidUtils.isContextDestroyed(context))
        {
            return;
        }

        // Protocol matching ignores case through toLowerCase. "activitypub" gets the Mastodon logo
        // and "atproto" its own logo. Any other protocol, or null, leaves the image the layout
        // already had.
        String protocol = interact.getProtocol();

        if (protocol!=null)
        {
            protocol = protocol.toLowerCase();

            if("activitypub".equals(protocol))
            {
                logoImageView.setImageResource(R.drawable.ic_mastodon);
            }
            else if ("atproto".equals(protocol))
            {
                logoImageView.setImageResource(R.drawable.ic_atproto);
            }
        }

        TextView titleTextView = itemView.findViewById(ai.belmetor.library.R.id.title);
        TextView subtitleTextView = itemView.findViewById(R.id.subtitle);

        // The URL that is shown and opened is the interact's URI, with the account URL used when
        // the URI is empty.
        String url = interact.getUri();
        if (TextUtils.isEmpty(url))
        {
            url = interact.getAccountUrl();
        }

        String accountId = interact.getAccountId();
        // The title is the account id, or the original-case protocol when there is no account id.
        titleTextView.setText(TextUtils.isEmpty(accountId) ? interact.getProtocol() : accountId);
        subtitleTextView.setText(url);

        // url is reassigned above, and a lambda can only capture an effectively final variable, so
        // the value is copied into a local first.
        String clickUrl = url;
        itemView.setOnClickListener(v -> PodcastHelper.openUrl(context, clickUrl));
    }

    /**
     * Bind a list of social interacts in the view's social interact layout.
     *
     * @param view The parent view containing the social interacts layout.
     * @param interacts The list of interacts to show.
     */
    public static void bindSocialInteracts(View view, List<PodcastSocialInteract> interacts)
    {
        ViewGroup socialInteractsLayout = view.findViewById(R.id.social_interacts_layout);
        socialInteractsLayout.removeAllViews();

        if (interacts==null || interacts.isEmpty())
        {
            socialInteractsLayout.setVisibility(View.GONE);
            return;
        }

        // Create a list of interacts sorted by descending priority
        List<PodcastSocialInteract> interacts2 = new ArrayList<>(interacts);
        // Sorting a copy leaves the caller's list untouched. Null priorities count as 0, and
        // Float.compare gets its arguments swapped to sort in descending order. Example:
        // priorities 2, null, 5 come out as 5, 2, null. List.sort is stable, so equal priorities
        // keep their input order.
        interacts2.sort(new Comparator<PodcastSocialInteract>() 
        {
            @Override
            public int compare(PodcastSocialInteract o1, PodcastSocialInteract o2) 
            {
                float priorityA = o1.getPriority()!=null ? o1.getPriority().floatValue() : 0.0f;
                float priorityB = o2.getPriority()!=null ? o2.getPriority().floatValue() : 0.0f;
                return Float.compare(priorityB, priorityA);
            }    
        });

        Context context = view.getContext();

        socialInteractsLayout.setVisibility(View.VISIBLE);

        // Add a header
        TextView socialHeader = new TextView(context);
        socialHeader.setTextAppearance(R.style.AppTheme_TextAppearance_BodyText);
        socialHeader.setTextSize(15);
        socialHeader.setPadding(0,AndroidUtils.dpToPx(context,4),
            0, AndroidUtils.dpToPx(context, 8));
        socialHeader.setText(R.string.social_media);
        socialInteractsLayout.addView(socialHeader,
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Bind each interact
        LayoutInflater inflater = LayoutInflater.from(context);
        for (PodcastSocialInteract interact : interacts2)
        {
            View itemView = inflater.inflate(R.layout.component_social_interact,
                socialInteractsLayout, false);
            bindSocialInteract(itemView, interact);
            socialInteractsLayout.addView(itemView, 
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
