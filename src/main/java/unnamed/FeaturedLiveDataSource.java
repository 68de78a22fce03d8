/*
 * Loads featured podcasts for the user's region on a background executor and publishes them to
 * main-thread LiveData as sections, a flat podcast list and an error flag. refresh normalizes the
 * region, clears old data when the region changes, bumps requestId and starts one load. publish
 * runs on the main handler and drops any result whose id is no longer current, so the latest
 * refresh wins. Partial results arrive during the load and keep refreshing true; the final result
 * clears it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

import com.dranerex.podcastguru.model.Podcast;

public class FeaturedLiveDataSource implements unnamed.FeaturedSource {

    /**
     * Process-wide instance, created on the first getInstance call.
     */
    public static FeaturedLiveDataSource instance;
    public final FeaturedRepository service;
    public final Executor executor;
    public final Handler mainHandler;
    public final androidx.lifecycle.MutableLiveData<List<unnamed.GenreSection>> groups = new androidx.lifecycle.MutableLiveData<List<unnamed.GenreSection>>();
    public final androidx.lifecycle.MutableLiveData<List<Object>> podcasts = new androidx.lifecycle.MutableLiveData<List<Object>>();
    public final androidx.lifecycle.MutableLiveData<Boolean> loading = new androidx.lifecycle.MutableLiveData<Boolean>(Boolean.valueOf(false));
    public String countryCode;
    /**
     * Incremented by each started refresh; publish compares against it to ignore results of older
     * requests.
     */
    public int requestId;
    public boolean refreshing;

    public FeaturedLiveDataSource(Context context) {
        this(createService(context), Executors.newSingleThreadExecutor(), new Handler(Looper.getMainLooper()));
    }

    public FeaturedLiveDataSource(FeaturedRepository featuredRepository, Executor executor, Handler handler) {
        this.service = featuredRepository;
        this.executor = executor;
        this.mainHandler = handler;
    }

    public static FeaturedRepository createService(Context context) {
        // Redirects are not followed; a call gets 40 seconds overall, 10 to connect and 30 per
        // read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .callTimeout(40L, TimeUnit.SECONDS)
                .followRedirects(false)
                .build();
        return new FeaturedRepository(client,
                unnamed.AppConfig::provideFeaturedRequest,
                new File(context.getApplicationContext().getCacheDir(), "featured_v1"));
    }

    /**
     * Only the first caller's context is used to build the shared instance; later contexts are
     * ignored.
     */
    public static synchronized FeaturedLiveDataSource getInstance(Context context) {
        FeaturedLiveDataSource source;
        synchronized (FeaturedLiveDataSource.class) {
            FeaturedLiveDataSource current = instance;
            if (current == null) {
                current = new FeaturedLiveDataSource(context);
                instance = current;
            }
            source = instance;
        }
        return source;
    }

    @Override
    public LiveData getPodcasts() {
        return this.podcasts;
    }

    @Override
    public LiveData getGroups() {
        return this.groups;
    }

    @Override
    public LiveData getLoading() {
        return this.loading;
    }

    @Override
    public void refresh(Context context) {
        String normalizeCountry = FeaturedRepository.normalizeCountry(PrefsSettingsStore.getInstance(context).getRegionCode());
        // A running load for the same region makes this a no-op; a region change always starts a
        // new load.
        if (this.refreshing && normalizeCountry.equals(this.countryCode)) {
            return;
        }
        // Clearing old-region data keeps it from showing under the new region and stops publish
        // from falling back to it on error.
        if (!normalizeCountry.equals(this.countryCode)) {
            this.countryCode = normalizeCountry;
            this.groups.setValue(null);
            this.podcasts.setValue(null);
        }
        this.refreshing = true;
        this.loading.setValue(Boolean.valueOf(false));
        // Each callback carries the id of the request that made it. E.g. refreshes for regions A
        // then B get ids 1 and 2; a late result for id 1 is then ignored.
        final int i = this.requestId + 1;
        this.requestId = i;
        this.executor.execute(() -> {
            try {
                // Intermediate results are published without ending the refresh
                final FeaturedRepository.FeaturedResult loadFeatured = this.service.loadFeatured(normalizeCountry, unnamed.AppConfig.getPguruApiKey(),
                        list -> this.mainHandler.post(() -> publish(i, sections(list), null, false)));
                // The final result may carry loadFeatured.error even though loadFeatured returned
                // normally.
                this.mainHandler.post(() -> publish(i, sections(loadFeatured.podcasts), loadFeatured.error, true));
            } catch (IOException e) {
                // An IOException publishes an empty list with the exception, so publish can keep
                // earlier sections.
                this.mainHandler.post(() -> publish(i, Collections.emptyList(), e, true));
            }
        });
    }

    /**
     * The featured endpoint answers one flat list; it is shown as a single untitled section (an
     * empty title, as the grid's list compares section titles).
     */
    public static List<unnamed.GenreSection> sections(List<Podcast> podcasts) {
        // Null and empty both become an empty list, which publish treats as nothing new when an
        // error comes with it.
        return podcasts == null || podcasts.isEmpty() ? Collections.emptyList()
                : Collections.singletonList(new unnamed.GenreSection("", null, podcasts));
    }

    public final void publish(int i, List<unnamed.GenreSection> list, IOException ex, boolean done) {
        if (i != this.requestId) {
            return;
        }
        if (done) {
            this.refreshing = false;
        }
        // With an error and no sections, the sections already shown are republished. E.g. a failed
        // refresh of the same region after one success keeps the earlier podcasts and sets loading
        // to true.
        if (ex != null && list.isEmpty() && this.groups.getValue() != null) {
            list = this.groups.getValue();
        }
        // The flat list is every section's podcasts in section order.
        ArrayList<Object> arrayList = new ArrayList<Object>();
        for (unnamed.GenreSection section : list) {
            arrayList.addAll(section.getPodcasts());
        }
        this.groups.setValue(list);
        this.podcasts.setValue(arrayList);
        // loading ends up true only when this result carried an error.
        this.loading.setValue(ex != null);
        if (ex != null) {
            DebugLogger.warn("PodcastGuru", "Unable to refresh Featured podcasts: " + ex.getMessage());
        }
    }
}
