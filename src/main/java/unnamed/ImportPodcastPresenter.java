/*
 * Drives adding a podcast by feed URL from a host fragment. showImportDialog puts up the import
 * dialog, and loadFeed validates the entered URL and asks the repository whether the feed needs
 * authentication. importPodcast then fetches the podcast, using credentials from the auth dialog
 * or from the URL when there are any. Without credentials, fetchPodcastInfo searches PodcastIndex
 * and then iTunes for a result with the same feed URL and adopts its key. finishImport stores any
 * credentials, subscribes and opens the episode list. destroy cancels both pending requests and
 * sets the destroyed flag, which fetchPodcastInfo and finishImport check before acting on the
 * host.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.dialog.AuthCredentialsDialogFragment;
import com.dranerex.podcastguru.dialog.ImportPodcastDialogFragment;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;

import java.util.List;
import java.util.function.Consumer;

public class ImportPodcastPresenter {

    /**
     * Supplies the context, activity and child fragment manager for every step; a null context or
     * activity makes importPodcast, fetchPodcastInfo and finishImport return early.
     */
    public final Fragment host;
    /**
     * The dialog currently shown. loadFeed reads the URL from it and onCredentialsSubmitted
     * resumes the import on it, so showImportDialog must have set it first.
     */
    public ImportPodcastDialogFragment importDialog;
    /**
     * Handle for the loadCategory call in loadFeed, canceled by destroy.
     */
    public Cancelable feedRequest;
    /**
     * Handle for the fetchPodcast call in importPodcast, canceled by destroy.
     */
    public Cancelable importRequest;
    /**
     * Set by destroy and never cleared; fetchPodcastInfo and finishImport return at once while it
     * is true.
     */
    public boolean destroyed;

    public ImportPodcastPresenter(Fragment host) {
        this.host = host;
    }

    /**
     * Nulling each handle after canceling it means a second call does not cancel the same request
     * again.
     */
    public void destroy() {
        destroyed = true;
        if (feedRequest != null) {
            feedRequest.cancel();
            feedRequest = null;
        }

        if (importRequest != null) {
            importRequest.cancel();
            importRequest = null;
        }
    }

    // Looks the podcast up by title to fill in its id; the PodcastIndex lookup falls back to iTunes.
    public final void fetchPodcastInfo(ImportPodcastDialogFragment dialog, final Podcast podcast, boolean useITunes) {
        if (destroyed) return;
        Context ctx = host.getContext();
        if (ctx == null) return;
        // Without a title there is nothing to search by, and without a feed URL findMatchingUrl
        // has nothing to compare, so the podcast is subscribed as fetched.
        if (TextUtils.isEmpty(podcast.getTitle()) || TextUtils.isEmpty(podcast.getFeedUrl())) {
            finishImport(dialog, null, podcast);
            return;
        }

        // The iTunes search is the last resort: on a match, on no match and on error alike the
        // import finishes, keeping the podcast's existing key when nothing matched.
        if (useITunes) {
            ITunesClient.getInstance(ctx).searchPodcasts(podcast.getTitle(), true,
                    (matches) -> {
                        String feedUrl = findMatchingUrl((List<Podcast>) matches, podcast.getFeedUrl());
                        if (feedUrl != null) {
                            podcast.setKey(feedUrl);
                        }
                        finishImport(dialog, null, podcast);
                    },
                    (error) -> finishImport(dialog, null, podcast));
        } else {
            PodcastIndexRepository.getInstance(ctx).searchPodcasts(podcast.getTitle(), true,
                    (matches) -> {
                        String feedUrl = findMatchingUrl((List<Podcast>) matches, podcast.getFeedUrl());
                        // No PodcastIndex entry has this feed URL, so the same lookup is repeated
                        // against iTunes; a search error below takes the same route.
                        if (feedUrl == null) {
                            fetchPodcastInfo(dialog, podcast, true);
                            return;
                        }
                        podcast.setKey(feedUrl);
                        finishImport(dialog, null, podcast);
                    },
                    (error) -> {
                        fetchPodcastInfo(dialog, podcast, true);
                    });
        }
    }

    /**
     * Returns the key of the first result whose feed URL equals feedUrl exactly and whose key
     * Podcast.isPersistable accepts, or null for an empty list or no such result; feedUrl must be
     * non-null because equals is called on it.
     */
    @Nullable
    public final String findMatchingUrl(List<Podcast> matches, String feedUrl) {
        for (Podcast p : matches) {
            if (feedUrl.equals(p.getFeedUrl()) && Podcast.isPersistable(p.getKey())) {
                return p.getKey();
            }
        }

        return null;
    }

    public void dismissDialog() {
        if (importDialog != null) {
            importDialog.dismiss();
        }
    }

    /**
     * Dismisses the credentials dialog and restarts the fetch on the held import dialog;
     * importPodcast adds the username and password to the feed URL.
     */
    public void onCredentialsSubmitted(Dialog dialog, String username, String password) {
        dialog.dismiss();
        importPodcast(importDialog, new Credentials(username, password));
    }

    public void showEmptyImportDialog() {
        showImportDialog(null, null);
    }

    /**
     * The old dialog tagged importDialog is removed in the same transaction that adds the new one,
     * and the transaction goes on the back stack; showEmptyImportDialog passes null for both
     * predefinedURL and tag.
     */
    public void showImportDialog(String predefinedURL, String tag) {
        FragmentManager mgr = host.getChildFragmentManager();
        FragmentTransaction ft = mgr.beginTransaction();
        Fragment prevDialog = mgr.findFragmentByTag("importDialog");
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        ft.addToBackStack(null);

        if (importDialog != null) {
            importDialog.dismiss();
        }
        importDialog = ImportPodcastDialogFragment.newInstance("import_dialog", predefinedURL, tag);
        ft.add(importDialog, "importDialog").commit();
    }

    /**
     * Must run after showImportDialog, since importDialog is read before any other check.
     */
    public void loadFeed() {
        Context ctx = host.getContext();
        String feedUrl = importDialog.getEnteredUrl();

        if (ctx == null) {
            importDialog.dismiss();
            return;
        }

        // An invalid URL gets a BAD_FEED_URL error in the dialog and no request is made.
        if (!URLUtil.isValidUrl(feedUrl)) {
            importDialog.showError(new FeedException(FeedException.ErrorType.BAD_FEED_URL));
            return;
        }

        PodcastRepository repo = AppComponents.getInstance().getPodcastRepository(ctx);
        importDialog.showProgressUi();
        // A fresh handle is stored before the call so destroy can cancel it while the request is
        // in flight.
        feedRequest = new DefaultCancelable();
        repo.loadCategory(feedUrl, feedRequest, (Consumer<DbResult>) (result) -> {
            if (!result.isSuccess()) {
                FeedException ex = (FeedException) result.getError();
                // the URL may carry credentials, so only its host is logged
                DebugLogger.error("PodcastGuru", "Error reading the podcast feed: " + Uri.parse(feedUrl).getHost(), ex);
                importDialog.showError(ex);
                return;
            }

            // On success the data is a Boolean telling whether the feed demands authentication; if
            // it does, the credentials dialog is shown, and the import can continue through
            // onCredentialsSubmitted.
            if ((Boolean) result.getData()) {
                DebugLogger.debug("PodcastGuru", "Auth required for: " + Uri.parse(feedUrl).getHost());
                AuthCredentialsDialogFragment frag = new AuthCredentialsDialogFragment();
                frag.show(host.getChildFragmentManager(), null);
            } else {
                importPodcast(importDialog, null);
            }
        });
    }

    /**
     * Username and password pair that travels from the auth dialog, or from the parsed URL, down
     * to finishImport.
     */
    public static class Credentials {
        public final String username;
        public final String password;

        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    public final void importPodcast(ImportPodcastDialogFragment dialog, Credentials credentials) {
        Context ctx = host.getContext();
        if (ctx == null) return;

        dialog.showProgressUi();
        final String rssUrl = dialog.getEnteredUrl();
        // rssUrl keeps the URL as typed so it can be parsed later, while only feedUrl, used for
        // the request, gets the credentials added.
        String feedUrl = rssUrl;
        if (credentials != null) {
            feedUrl = PodcastFeedLoader.addCredentials(feedUrl, credentials.username, credentials.password);
        }
        importRequest = new DefaultCancelable();

        PodcastRepository repo = AppComponents.getInstance().getPodcastRepository(ctx);
        repo.fetchPodcast(feedUrl, null, importRequest, (Consumer<DbResult>) (r) -> {
            if (!r.isSuccess()) {
                dialog.showError((FeedException) r.getError());
                DebugLogger.error("PodcastGuru", "Error importing podcast", (Throwable) r.getError());
                return;
            }

            Podcast p = (Podcast) r.getData();
            // Imports with credentials skip the id lookup, so their token is stored under the key
            // the fetched podcast already has.
            if (credentials != null) {
                finishImport(dialog, credentials, p);
            } else {
                // The typed URL may itself carry a username and password: index 1 is read as the
                // username and index 2 as the password, and a non-empty username also skips the id
                // lookup.
                String[] urlParts = HttpUtils.extractCredentials(rssUrl);

                if (!TextUtils.isEmpty(urlParts[1])) {
                    finishImport(dialog, new Credentials(urlParts[1], urlParts[2]), p);
                } else {
                    fetchPodcastInfo(dialog, p, false);
                }
            }
        });
    }

    /**
     * Runs from network callbacks, so it rechecks destroyed and the activity, and dismisses with
     * state loss allowed because the host may already have saved its state. Credentials are stored
     * under podcast.getKey(), so this must come after any id lookup has set the final id.
     */
    public final void finishImport(ImportPodcastDialogFragment dialog, Credentials credentials, Podcast podcast) {
        if (destroyed) return;
        FragmentActivity ctx = host.getActivity();
        if (ctx == null) return;

        dialog.dismissAllowingStateLoss();
        if (credentials != null) {
            String authCredentials = SubscriptionIndex.buildKey(credentials.username, credentials.password);
            AppComponents.getInstance().getSubscriptionIndex(ctx).setToken(podcast.getKey(), authCredentials);
        }
        AppComponents.getInstance().getPodcastListStore(ctx).subscribe(podcast, null, null, null);

        Intent intent = EpisodeListActivity.createPodcastIntent(ctx, podcast, false);
        // 1113 is the request code for the episode list
        ActivityCompat.startActivityForResult(ctx, intent, 1113, null);
    }

    /**
     * Callbacks for a credentials prompt: a submission, together with the dialog to dismiss, or a
     * cancel.
     */
    public interface AuthListener {
        void onCredentials(Dialog dialog, String username, String password);
        void onCancel();
    }
}
