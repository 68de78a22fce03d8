/*
 * Orders podcast episodes in two ways: FeedItem lists are sorted in place by date with live
 * episodes first, and episode-key strings are sorted by download time or publish date looked up
 * through PodcastDbUtil. The string tasks sort a copy inside a Callable handed to
 * AsyncLoader.execute and return its Callbacks, so the caller's list keeps its order.
 */
package unnamed;

import android.content.Context;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class PodcastSorter {
    /**
     * The date comes from getStartTime for a LiveEpisode and from getPublishDate otherwise. Both
     * dates must be non-null, because Date.after throws on null.
     */
    public static class NewestFirstComparator implements Comparator<FeedItem> {
        @Override
        public int compare(FeedItem item1, FeedItem item2) {
            // Live episodes come first regardless of date. If there are multiple live episodes, the
            // newer episode comes first.
            boolean item1IsLive = false;
            Date item1Date;
            if (item1 instanceof LiveEpisode) {
                LiveEpisode liveEpisode = (LiveEpisode)item1;
                item1IsLive = liveEpisode.isLiveNow();
                item1Date = liveEpisode.getStartTime();
            } else {
                item1Date = item1.getPublishDate();
            }
            boolean item2IsLive = false;
            Date item2Date;
            if (item2 instanceof LiveEpisode) {
                LiveEpisode liveEpisode = (LiveEpisode)item2;
                item2IsLive = liveEpisode.isLiveNow();
                item2Date = liveEpisode.getStartTime();
            } else {
                item2Date = item2.getPublishDate();
            }

            // Only a LiveEpisode whose isLiveNow is true counts as live, and a LiveEpisode that is
            // not live now is ordered by its start time among ordinary items. Example: live A, B
            // from Monday and C from Tuesday sort to A, C, B.
            if (item1IsLive != item2IsLive) {
                return item1IsLive ? -1 : 1;
            }

            if (item1Date.after(item2Date)) {
                return -1;
            }
            if (item1Date.before(item2Date)){
                return 1;
            }
            return 0;
        }
    }

    /**
     * Keeps the same live-first rule as NewestFirstComparator but with ascending dates, so live A,
     * B from Monday and C from Tuesday sort to A, B, C.
     */
    public static class OldestFirstComparator implements Comparator<FeedItem> {
        @Override
        public int compare(FeedItem item1, FeedItem item2) {
            // Live episodes always come first, followed by oldest to newest
            boolean item1IsLive = false;
            Date item1Date;
            if (item1 instanceof LiveEpisode) {
                LiveEpisode liveEpisode = (LiveEpisode)item1;
                item1IsLive = liveEpisode.isLiveNow();
                item1Date = liveEpisode.getStartTime();
            } else {
                item1Date = item1.getPublishDate();
            }
            boolean item2IsLive = false;
            Date item2Date;
            if (item2 instanceof LiveEpisode) {
                LiveEpisode liveEpisode = (LiveEpisode)item2;
                item2IsLive = liveEpisode.isLiveNow();
                item2Date = liveEpisode.getStartTime();
            } else {
                item2Date = item2.getPublishDate();
            }

            if (item1IsLive != item2IsLive) {
                return item1IsLive ? -1 : 1;
            }

            if (item1Date.before(item2Date)) {
                return -1;
            }
            if (item1Date.after(item2Date)){
                return 1;
            }
            return 0;
        }
    }

    /**
     * Sorts the given list in place, so the list must be mutable.
     */
    public static void sortEpisodesByDate(List<FeedItem> episodes, boolean newestFirst) {
        if (newestFirst) {
            episodes.sort(new PodcastSorter.NewestFirstComparator());
        } else {
            episodes.sort(new PodcastSorter.OldestFirstComparator());
        }
    }

    /**
     * Gives the same ordering as sortEpisodesByDate.
     */
    public static void sortEpisodesByPubDate(List<FeedItem> episodes, boolean newestFirst) {
        if (newestFirst) {
            episodes.sort(new NewestFirstComparator());
        } else {
            episodes.sort(new OldestFirstComparator());
        }
    }

    /**
     * Fetches the download times of all keys in one call, then sorts a copy with the most recent
     * download first, as sortByDownloadTime defines it.
     */
    public static Callbacks createRecentlyDownloadedTask(
            final Context context, final List<String> episodes) {
        return AsyncLoader.execute("sort_recently_downloaded_first",
                context, new Callable<List<String>>() {

                    @Override
                    public List<String> call() throws Exception {
                        final Map<String, Long> downloadTimesMap =
                                PodcastDbUtil.getDownloadTimes(context, episodes);
                        final List<String> episodesSorted = new ArrayList<>(episodes);
                        sortRecentlyDownloadedFirst(episodesSorted, downloadTimesMap);
                        return episodesSorted;
                    }
                });
    }

    /**
     * The map keys must match the episode strings exactly, or those episodes count as missing.
     */
    public static void sortRecentlyDownloadedFirst(
            List<String> episodes,
            Map<String, Long> downloadTimesMap) {
        sortByDownloadTime(episodes, downloadTimesMap);
    }

    /**
     * Here the direction depends on newestFirst. Keys missing from pubDatesMap count as
     * Long.MAX_VALUE, so they lead a newest-first result and trail an oldest-first one.
     */
    public static Callbacks createSortTask(
            final Context context, final List<String> episodes, final boolean newestFirst) {
        return AsyncLoader.execute("sort_recently_downloaded_first",
                context, new Callable<List<String>>() {

                    @Override
                    public List<String> call() throws Exception {
                        final Map<String, Long> pubDatesMap =
                                PodcastDbUtil.getEpisodePubDates(context, episodes);
                        final List<String> episodesSorted = new ArrayList<>(episodes);

                        episodesSorted.sort(new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                Long timeLhs = pubDatesMap.get(lhs);
                                Long timeRhs = pubDatesMap.get(rhs);
                                if (timeLhs == null) {
                                    timeLhs = Long.MAX_VALUE;
                                }
                                if (timeRhs == null) {
                                    timeRhs = Long.MAX_VALUE;
                                }
                                // Equal times, including two missing keys, compare as 0, and the
                                // branches below never return 0. Example with newestFirst false:
                                // comparing 100 with 200 gives -1, so 100 goes first.
                                if (timeLhs.equals(timeRhs)) {
                                    return 0;
                                }
                                if (newestFirst) {
                                    if (timeLhs > timeRhs) {
                                        return -1;
                                    }
                                    return 1;
                                }

                                if (timeLhs > timeRhs) {
                                    return 1;
                                }
                                return -1;
                            }
                        });
                        return episodesSorted;
                    }
                });
    }

    /**
     * Sorts by download timestamp in descending order. A key with no entry is treated as
     * Long.MAX_VALUE and lands ahead of every timed key, so a=100, b=200 and c missing sort to c,
     * b, a.
     */
    public static void sortByDownloadTime(List<String> episodes, final Map<String, Long> downloadTimesMap) {
        episodes.sort(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                Long timeLhs = downloadTimesMap.get(lhs);
                Long timeRhs = downloadTimesMap.get(rhs);
                if (timeLhs == null) {
                    timeLhs = Long.MAX_VALUE;
                }
                if (timeRhs == null) {
                    timeRhs = Long.MAX_VALUE;
                }
                if (timeLhs.equals(timeRhs)) {
                    return 0;
                }
                if (timeLhs > timeRhs) {
                    return -1;
                }
                return 1;
            }
        });
    }
}
