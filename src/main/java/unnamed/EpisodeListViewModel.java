/*
 * Builds a podcast's episode list by joining two asynchronous sources: the podcast's episodes from
 * the database, keyed by their transcript value, and pages of appearance keys fetched for a person
 * credit. Keys are matched against the database episodes in key order, and the matches are posted
 * to episodesLiveData, while loadingState carries show and hide events. refresh resets the state
 * and starts both loads. Each completion callback clears its own loading flag and calls
 * updateState. When both loads are idle, updateState either fetches more to reach targetSize or
 * hides loading and posts the empty or failed outcome. setPodcast must run before refresh, because
 * both loads dereference podcast and podcastCredit.
 */
package unnamed;

import android.app.Application;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class EpisodeListViewModel
   extends ServiceViewModel {

   /**
    * Sort order sent with every appearance page request.
    */
   public static final SortDirection SORT_DIRECTION = SortDirection.DESC;

   // All appearance keys received for the credit so far
   public final List appearanceKeys = new ArrayList<>();

   /**
    * Holds an ErrorEvent wrapping a Boolean; showLoading and hideLoading post a new value only
    * when it changes.
    */
   public final androidx.lifecycle.MutableLiveData loadingState = new androidx.lifecycle.MutableLiveData();

   public final androidx.lifecycle.MutableLiveData episodesLiveData = new androidx.lifecycle.MutableLiveData();

   // Podcast episodes from the database, keyed for matching against appearance keys
   public Map episodesByKey;

   // Appearance keys not yet matched against the database episodes
   public List pendingKeys;

   /**
    * The displayed list. It is replaced by refresh and by each database load, and appended to when
    * later appearance pages match.
    */
   public List<Episode> episodes;

   /**
    * Minimum number of episodes that updateState tries to reach; refresh sets it to 10 when it is
    * 0.
    */
   public int targetSize;

   public boolean endReached;

   public boolean loadingFromDatabase;

   public boolean loadingAppearances;

   public Throwable error;

   public Cancelable cancellation;

   public Podcast podcast;

   public PodcastPersonEntry podcastCredit;

   /**
    * Earliest-published database episode with a key; appearance paging stops once it is in the
    * displayed list.
    */
   public Episode oldestEpisode;

   /**
    * Last appearance page received; null means the next request asks for page 0.
    */
   public PageInfo pageInfo;

   public boolean flag;

   /**
    * Payload of every successful post: the current list plus the endReached flag.
    */
   public static class EpisodeResult {

      public List<Episode> episodes;

      public boolean endReached;

      public EpisodeResult(List<Episode> episodes, boolean endReached) {
         this.episodes = episodes;
         this.endReached = endReached;
      }

      public List<Episode> getEpisodes() {
         return this.episodes;
      }

      public boolean isEndReached() {
         return this.endReached;
      }
   }

   public EpisodeListViewModel(Application application) {
      super(application);
      this.episodesByKey = new HashMap<>();
      this.pendingKeys = new ArrayList<>();
      this.episodes = new ArrayList<>();
   }

   /**
    * Only loadFromDatabase stores a token here, so this cancels the database load and leaves any
    * appearance fetch running.
    */
   public void cancelRequest() {
      Cancelable cancelable = this.cancellation;
      if (cancelable != null) {
         cancelable.cancel();
         this.cancellation = null;
      }
   }

   /**
    * True while either asynchronous load has not yet reported back.
    */
   private boolean isLoading() {
      if (this.loadingFromDatabase || this.loadingAppearances) {
         return true;
      }
      return false;
   }

   /**
    * Runs after every load completes. Example: with no error, 4 episodes and targetSize 10,
    * loadMoreIfNeeded keeps targetSize at 10 and may start an appearance fetch; the second
    * isLoading check then prevents hiding the spinner while that fetch runs.
    */
   public final void updateState() {
      if (!isLoading()) {
         if (this.error == null && this.episodes.size() < this.targetSize) {
            loadMoreIfNeeded();
         }
         if (!isLoading()) {
            hideLoading();
            // Only an empty list is posted here, because non-empty lists were already posted by
            // onEpisodesLoaded or onAppearancesLoaded.
            if (this.episodes.isEmpty()) {
               Throwable th = this.error;
               if (th != null) {
                  this.episodesLiveData.postValue(DbResult.failure(th));
               } else {
                  this.episodesLiveData.postValue(DbResult.success(new EpisodeResult(this.episodes, this.endReached)));
               }
            }
         }
      }
   }

   public final void hideLoading() {
      // Posts false only when the current value is a true event, so repeated calls don't emit
      // duplicate events.
      if (this.loadingState.getValue() != null && ((Boolean) ((ErrorEvent) this.loadingState.getValue()).getValue()).booleanValue()) {
         this.loadingState.postValue(new ErrorEvent(Boolean.FALSE));
      }
   }

   public final void showLoading() {
      if (this.loadingState.getValue() == null || !((Boolean) ((ErrorEvent) this.loadingState.getValue()).getValue()).booleanValue()) {
         this.loadingState.postValue(new ErrorEvent(Boolean.TRUE));
      }
   }

   public boolean matchesPodcast() {
      return ShareHelper.canShare(getAppContext(), this.podcast);
   }

   /**
    * Requests 10 keys per page, continuing from pageInfo's page plus one, or from page 0 before
    * any page has arrived.
    */
   public void loadAppearances() {
      this.loadingAppearances = true;
      showLoading();
      Integer valueOf = 10;
      EpisodeFilter filter;
      if (this.pageInfo == null) {
         filter = new EpisodeFilter(valueOf, 0, SORT_DIRECTION);
      } else {
         filter = new EpisodeFilter(valueOf, this.pageInfo.getPage() + 1, SORT_DIRECTION);
      }
      getPlayerState().fetchCreditEpisodes(this.podcastCredit.getId(), filter, new Callbacks.SuccessCallback() {
         @Override
         public void onSuccess(Object obj) {
            handleSuccess((TrackSamples) obj);
         }

         private void handleSuccess(TrackSamples trackSamples) {
            EpisodeListViewModel.this.onAppearancesLoaded(trackSamples.getSamples());
            // pageInfo advances only after the keys are merged, and loadingAppearances is cleared
            // before updateState so that it can request the next page.
            EpisodeListViewModel.this.pageInfo = trackSamples.getTrack();
            EpisodeListViewModel.this.loadingAppearances = false;
            EpisodeListViewModel.this.updateState();
         }
      }, new Callbacks.ErrorCallback() {
         @Override
         public void onError(Object obj) {
            handleError((ApiError) obj);
         }

         private void handleError(ApiError apiError) {
            DebugLogger.debug("PodcastGuru", "Can't load episode appearances for podcastCreditId:" + EpisodeListViewModel.this.podcastCredit.getId(), apiError);
            EpisodeListViewModel.this.loadingAppearances = false;
            // With error set, updateState stops loading more, and an empty list is posted as a
            // failure.
            EpisodeListViewModel.this.error = apiError;
            EpisodeListViewModel.this.updateState();
         }
      });
   }

   /**
    * Does nothing without a podcast or while a load is running. The endReached argument is only
    * stored and passed on to later results.
    */
   public void refresh(boolean endReached) {
      Podcast podcast = this.podcast;
      if (podcast != null && !isLoading()) {
         this.episodesByKey = new HashMap<>();
         // Pending keys are rebuilt from every key received so far, so the reloaded database
         // episodes are matched against all earlier pages again.
         this.pendingKeys = new ArrayList(this.appearanceKeys);
         this.episodes = new ArrayList<>();
         if (this.targetSize == 0) {
            this.targetSize = 10;
         }
         this.error = null;
         this.oldestEpisode = null;
         this.endReached = endReached;
         // The database load starts first, so appearance keys that arrive while it runs stay
         // pending until onEpisodesLoaded matches them.
         loadFromDatabase();
         // Appearances are fetched only when no page exists yet; otherwise the stored keys are
         // reused.
         if (this.pageInfo == null) {
            loadAppearances();
         }
      }
   }

   public void loadFromDatabase() {
      this.loadingFromDatabase = true;
      this.cancellation = createCancellationFlag();
      getPlaybackService().loadPodcastEpisodes(this.podcast.getKey(), SortOrder.NOT_SPECIFIED, this.cancellation, new Consumer<DbResult<EpisodeBatch>>() {
         @Override
         public void accept(DbResult<EpisodeBatch> result) {
            if (!result.isSuccess()) {
               Throwable failure = result.getError();
               DebugLogger.error("PodcastGuru", "Error reading the podcast episodes from the database", failure);
               EpisodeListViewModel.this.episodesLiveData.postValue(DbResult.failure(failure));
               EpisodeListViewModel.this.loadingFromDatabase = false;
               EpisodeListViewModel.this.error = failure;
               EpisodeListViewModel.this.updateState();
               return;
            }
            EpisodeBatch batch = (EpisodeBatch) result.getData();
            if (batch != null && !batch.isEmpty()) {
               EpisodeListViewModel.this.onEpisodesLoaded(batch.episodes);
            } else {
               // An empty batch posts an empty success at once. episodesByKey and oldestEpisode
               // keep the values refresh gave them.
               EpisodeListViewModel.this.episodesLiveData.postValue(DbResult.success(new EpisodeResult(Collections.EMPTY_LIST, EpisodeListViewModel.this.endReached)));
            }
            EpisodeListViewModel.this.loadingFromDatabase = false;
            EpisodeListViewModel.this.updateState();
         }
      });
   }

   public void loadMoreIfNeeded() {
      // Rounds up to the next multiple of 10 above the current size, for example 0 gives 10, 13
      // gives 20 and 20 gives 30.
      this.targetSize = ((this.episodes.size() / 10) + 1) * 10;
      Podcast podcast = this.podcast;
      if (podcast != null && !isLoading()) {
         if (this.pageInfo == null) {
            // No page has loaded yet, so a full refresh runs, which also fetches the first page.
            refresh(false);
         } else if ((this.oldestEpisode == null || !this.episodes.stream().anyMatch(episode -> episode.getId().equals(this.oldestEpisode.getId()))) && this.pageInfo.hasMore()) {
            // More appearances are fetched only until the oldest database episode is shown
            loadAppearances();
         }
      }
   }

   public androidx.lifecycle.LiveData getEpisodesLiveData() {
      return this.episodesLiveData;
   }

   public PodcastPersonEntry getPodcastCredit() {
      return this.podcastCredit;
   }

   public androidx.lifecycle.LiveData getLoadingState() {
      return this.loadingState;
   }

   public void setPodcast(Podcast podcast, PodcastPersonEntry pce) {
      this.podcast = podcast;
      this.podcastCredit = pce;
   }

   public void hideEpisodes(List<Episode> list, boolean hidden) {
      // Marks the episodes through the playback history and refreshes once the result is observed,
      // whether it succeeded or not.
      Subscriptions.observeOnce(AppComponents.getInstance().getPlaybackHistory(getAppContext()).markEpisodesFinished(list, hidden), new androidx.lifecycle.Observer() {
         @Override
         public void onChanged(Object obj) {
            onChanged((DbResult) obj);
         }

         public void onChanged(DbResult result) {
            EpisodeListViewModel.this.refresh(false);
         }
      });
   }

   public void setFlag(boolean flag) {
      this.flag = flag;
   }

   public boolean isFlag() {
      return this.flag;
   }

   /**
    * Indexes episodes by transcript value and skips null keys; when keys repeat, the last episode
    * wins.
    */
   public final void onEpisodesLoaded(List list) {
      for (Object item : list) {
         Episode episode = (Episode) item;
         if (episode.getTranscript() != null) {
            this.episodesByKey.put(episode.getTranscript(), episode);
         }
      }
      // Episodes without a publish date count as time 0, so they are chosen as the oldest.
      this.oldestEpisode = (Episode) this.episodesByKey.values().stream().min(new Comparator() {

         private int compareByPublishDate(Episode e1, Episode e2) {
            long publishDate;
            long publishDate2 = 0;

            if (e1.getPublishDate() == null) {
               publishDate = 0;
            } else {
               publishDate = e1.getPublishDate().getTime();
            }
            if (e2.getPublishDate() != null) {
                publishDate2 = e2.getPublishDate().getTime();
            }
            return Long.compare(publishDate, publishDate2);
         }

         @Override
         public int compare(Object o1, Object o2) {
            return compareByPublishDate((Episode) o1, (Episode) o2);
         }
      }).orElse(null);
      // Keeps key order and drops unknown keys. Example: pending [a, b, c] with only a and c in
      // the map gives [a, c]; b is dropped until the next refresh.
      this.episodes = (List) this.pendingKeys.stream().map(key -> (Episode) this.episodesByKey.get(key)).filter(Objects::nonNull).collect(Collectors.toList());
      this.pendingKeys = new ArrayList();
      if (!this.episodes.isEmpty()) {
         this.episodesLiveData.postValue(DbResult.success(new EpisodeResult(this.episodes, this.endReached)));
      }
   }

   /**
    * Every key is kept in appearanceKeys for later refreshes. While the database load runs, or
    * while the map is empty, keys simply wait in pendingKeys.
    */
   public final void onAppearancesLoaded(List list) {
      this.appearanceKeys.addAll(list);
      this.pendingKeys.addAll(list);
      if (!this.loadingFromDatabase) {
         Map map = this.episodesByKey;
         if (map != null && !map.isEmpty() && !this.pendingKeys.isEmpty()) {
            // Matches are appended in key order; unmatched keys are discarded from pendingKeys.
            List matched = (List) this.pendingKeys.stream().map(key -> (Episode) this.episodesByKey.get(key)).filter(Objects::nonNull).collect(Collectors.toList());
            this.pendingKeys = new ArrayList();
            if (!matched.isEmpty()) {
               hideLoading();
               this.episodes.addAll(matched);
               this.episodesLiveData.postValue(DbResult.success(new EpisodeResult(this.episodes, this.endReached)));
            }
         }
      }
   }
}
