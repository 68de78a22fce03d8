/*
 * Routes an incoming intent URI by its host. For subscribeonandroid hosts, the domain is stripped
 * to get a feed URL; a stored podcast for that URL is opened if found, and otherwise the feed is
 * fetched and opened. For the sharing host, the path and "t" parameter are parsed into a
 * PodcastSharingLink, which PodcastLoader resolves before the linked episode is opened. A
 * cancellation flag built from the activity is handed to the loaders. Progress dialogs are
 * dismissed on both success and error, and on the sharing path also when the activity is
 * destroyed.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles incoming deep links to the app
 */
public abstract class DeepLinkHandler {
    /**
     * Handle a deep link intent: return true if it was handled by this class, false otherwise
     */
    public static boolean handleDeepLinkIntent(Activity activity, Intent intent) {
        // This flag is created once per intent and passed as the Cancelable to both link paths
        // below.
        ActivityCancellationFlag C = new ActivityCancellationFlag(activity);
        Uri uri = intent.getData();
        DebugLogger.debug("PodcastGuru", "handleDeepLinkIntent uri: " + uri);
        // An intent without data is not a deep link; returning false leaves it to the caller.
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        if ("subscribeonandroid.com".equals(host) || "www.subscribeonandroid.com".equals(host)) {
            return handleSubscribeOnAndroidLink(activity, uri, C);

        } else if ("share.example".equals(host)) {
            List<String> pathSegments = uri.getPathSegments();

            PodcastSharingLink link = null;
            // An IllegalArgumentException from parse is shown as an error toast, and the intent is
            // still treated as handled.
            try {
                link =
                        PodcastSharingLink.parse(
                                pathSegments, uri.getQueryParameter("t"));
            } catch (IllegalArgumentException e) {
                showDeepLinkError(activity, e);
                // Returns true because the link belonged to this handler even though it could not
                // be opened.
                return true;
            }

            openPodcastFromLink(activity, link, C);
            return true;
        }

        return false;
    }

    /**
     * Handle a subscribeonandroid.com link
     */
    public static boolean handleSubscribeOnAndroidLink(
            final Context appContext, Uri uri, Cancelable cancellation) {
        DebugLogger.debug("PodcastGuru", "handleSubscribeonandroidLink: " + uri);
        String parsed;
        final String link = uri.toString();

        if (link.contains("www.subscribeonandroid.com/")) {
            parsed = link.replace("www.subscribeonandroid.com/", "");

        } else if (link.contains("subscribeonandroid.com/")) {
            parsed = link.replace("subscribeonandroid.com/", "");

        } else {
            // This is reached when the host matched but the string has no slash after the domain,
            // for example a link with no path.
            DebugLogger.error("PodcastGuru", "Unsupported subscribeonandroid link: " + link);
            return false;
        }

        // No particular episode is targeted: the item URL and GUID are null and the position is 0.
        // If the feed has to be fetched, both empty checks then pass and the episode list opens.
        loadAndOpenPodcast(appContext, parsed, null, null, 0, cancellation);

        return true;
    }

    /**
     * Attempt to load and open a podcast from a feed url; if it is not stored or loading fails,
     * load its feed instead
     */
    public static void loadAndOpenPodcast(final Context appContext, final String feedUrl,
                                           final String feedItemUrl, final String feedItemGuid,
                                           final long feedItemPosition, Cancelable cancellation) {
        DebugLogger.debug("PodcastGuru", "loadAndOpenPodcast: " + feedUrl + ", " + feedItemUrl + ", " + feedItemGuid +
                ", " + feedItemPosition);

        // The stored podcast is looked up first. Both a null result and a database error fall back
        // to fetching the feed by its URL.
        AppComponents.getInstance().getPodcastListStore(appContext).loadPodcastByFeedUrl(feedUrl,
                cancellation, new Callbacks.SuccessCallback<Podcast>() {
                    @Override
                    public void onSuccess(Podcast data) {
                        // Cancellation is forwarded only on this branch; the fetch fallback takes
                        // no Cancelable.
                        if (data != null) {
                            // Podcast exists; open it
                            PodcastHelper.loadAndOpenPodcastEpisode(appContext, data.getKey(), feedItemUrl, feedItemGuid,
                                    feedItemPosition, cancellation);

                        } else {
                            // Podcast doesn't exist; load its feed
                            loadFeedAndOpen(appContext, feedUrl, feedItemUrl, feedItemGuid, feedItemPosition);
                        }
                    }
                }, new Callbacks.ErrorCallback<ApiError>() {
                    @Override
                    public void onError(ApiError data) {
                        // The lookup error is only logged here; the user sees a toast only if the
                        // fallback fetch also fails.
                        DebugLogger.error("PodcastGuru", "Error loading podcast from db by feed url: " + feedUrl, data);
                        loadFeedAndOpen(appContext, feedUrl, feedItemUrl, feedItemGuid, feedItemPosition);
                    }
                });
    }

    /**
     * Load a podcast feed and open it
     */
    public static void loadFeedAndOpen(final Context appContext, final String feedUrl,
                                        final String feedItemUrl, final String feedItemGuid,
                                        final long feedItemPosition) {
        // Forwards every argument unchanged.
        loadFeedAndOpenPodcast(appContext, feedUrl, feedItemUrl, feedItemGuid, feedItemPosition);
    }

    /**
     * Attempt to load the podcast feed and open it; show an error toast on failure
     */
    public static void loadFeedAndOpenPodcast(final Context appContext, final String feedUrl,
                                               final String feedItemUrl, final String feedItemGuid,
                                               final long feedItemPosition) {
        DebugLogger.debug("PodcastGuru", "loadFeedAndOpenPodcast: " + feedUrl + ", " + feedItemUrl + ", " + feedItemGuid +
                ", " + feedItemPosition);

        // This dialog is dismissed only in the two callbacks below; unlike openPodcastFromLink, it
        // is not tied to the activity's lifecycle.
        final ProgressDialog progressDialog = PodcastHelper.createProgressDialog(
                appContext, appContext.getString(R.string.loading_podcast),
                appContext.getString(R.string.loading));
        progressDialog.show();
        AppComponents.getInstance().getPodcastRepository(appContext).fetchCreditsPage(
                        feedUrl, null)
                .execute(new Callbacks.SuccessCallback<PodcastData>() {
                    @Override
                    public void onSuccess(PodcastData data) {
                        progressDialog.dismiss();
                        // With neither a GUID nor an item URL, the podcast's whole episode list
                        // opens; otherwise the episode is resolved from those values and the
                        // position.
                        if (StringUtils.isEmpty(feedItemGuid) && StringUtils.isEmpty(feedItemUrl)) {
                            PodcastHelper.openEpisodeList(appContext, data.podcast, null);
                        } else {
                            PodcastHelper.resolveEpisodeAndOpen(appContext, data,
                                    feedItemUrl, feedItemGuid, feedItemPosition);
                        }
                    }
                }, new Callbacks.ErrorCallback<ApiError>() {
                    @Override
                    public void onError(ApiError data) {
                        progressDialog.dismiss();
                        Toast.makeText(appContext, R.string.podcast_import_failed, Toast.LENGTH_LONG).show();
                        DebugLogger.error("PodcastGuru", "Error importing podcast from: " + feedUrl, data);
                    }
                });
    }

    // When the activity is about to get destroyed dismiss dialog as well
    public static Runnable dismissOnDestroy(Activity activity, ProgressDialog pd) {
        // Only LifecycleOwner activities get dismissal on destroy; for any other activity the
        // returned runnable just dismisses the dialog.
        if (activity instanceof androidx.lifecycle.LifecycleOwner) {
            final androidx.lifecycle.Lifecycle lifecycle = ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle();
            // Dismissing on ON_DESTROY keeps the dialog from outliving the activity if the load
            // has not finished by then.
            final androidx.lifecycle.LifecycleEventObserver listener = (owner, event) -> {
                if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
                    pd.dismiss();
                }
            };
            lifecycle.addObserver(listener);
            // The returned runnable unregisters the observer before dismissing, so a finished load
            // leaves nothing attached to the lifecycle.
            return () -> {
                        lifecycle.removeObserver(listener);
                        pd.dismiss();
                    };
        } else {
            return pd::dismiss;
        }
    }

    /**
     * Given a sharing link to a podcast, resolve it and open the linked episode of the podcast,
     * showing a progress dialog while it loads.
     */
    public static void openPodcastFromLink(Activity activity, PodcastSharingLink link, Cancelable cancellation) {

        // The dialog is created before the cancellation check but shown only if the activity has
        // not been cancelled.
        final ProgressDialog pd =
                PodcastHelper.createProgressDialog(
                        activity,
                        activity.getString(R.string.loading_podcast),
                        activity.getString(R.string.loading));

        // A cancelled activity gets no dialog, no loader and no callbacks.
        if (cancellation.isCancelled()) {
            return;
        }
        pd.show();
        Runnable stopProgressDialog = dismissOnDestroy(activity, pd);
        // A new loader is built for each link from the app-wide podcast store, episode and podcast
        // repositories, and feed URL resolver.
        PodcastLoader loader = new PodcastLoader(AppComponents.getInstance().getPodcastListStore(activity), AppComponents.getInstance().getEpisodeRepository(activity), AppComponents.getInstance().getPodcastRepository(activity), FeedUrlResolver.getInstance(activity));
        loader.resolve(
                link,
                cancellation,
                data -> {
                    // Both callbacks stop the dialog first, so the dialog and its lifecycle
                    // observer are cleaned up on either outcome.
                    stopProgressDialog.run();
                    // The callbacks receive untyped data, which is cast here to PodcastData on
                    // success and to ApiError on failure; any other type would throw
                    // ClassCastException.
                    PodcastData podcastData = (PodcastData) data;
                    // Opens the episode the link identifies within the resolved podcast, starting
                    // at the link's start time.
                    PodcastHelper.openEpisodeAtPosition(
                            activity,
                            podcastData.podcast,
                            link.getEpisodeId(podcastData),
                            link.startTime);
                },
                data -> {
                    stopProgressDialog.run();
                    showDeepLinkError(activity, (ApiError) data);
                });
    }

    /**
     * Shared by link-parse failures and loader errors: it logs the error, then shows a long toast.
     */
    public static void showDeepLinkError(Context context, Exception err) {
        DebugLogger.error("PodcastGuru", "Could not resolve canonical deep link", err);
        Toast.makeText(context, R.string.sharing_link_open_failed, Toast.LENGTH_LONG).show();
    }
}
