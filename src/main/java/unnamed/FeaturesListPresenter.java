/*
 * Fetches feature requests from the SDK backend on an IO thread, keeps the ones the subclass's
 * keeps accepts, sorts them and posts the result to the main thread. There, show stores them in
 * the SelectionWrapper and passes a copy to the view, or shows the error message. The view is read
 * through view.get() at each step and may be null. On success the wrapper is still updated then.
 */
package unnamed;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the backend's feature requests into the wrapper's store, sorted by votes or by last
 * update, and shows them; subclasses choose which of them the list keeps.
 */
public abstract class FeaturesListPresenter extends BasePresenter {
    public final SelectionWrapper wrapper;

    public FeaturesListPresenter(FeaturesListView view, SelectionWrapper wrapper) {
        super(view);
        this.wrapper = wrapper;
    }

    /**
     * Called on the IO thread for each parsed feature. Returning false drops the feature before
     * sorting and storing.
     */
    public abstract boolean keeps(Feature feature);

    public void load(boolean sortByTopVoted) {
        FeaturesListView listView = (FeaturesListView) view.get();
        if (listView != null) {
            listView.showLoading();
        }
        // The token is read on the calling thread, before the IO task starts.
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            try {
                // Connection errors, a status of 300 or more, and malformed JSON all go to the
                // catch below and reach the view as the exception's message.
                JSONArray array = new JSONObject(get(ReportSubmitter.baseUrl() + "/api/sdk/v4/feature_requests", token))
                        .optJSONArray("feature_requests");
                List<Feature> features = new ArrayList<>();
                // A missing feature_requests array gives an empty list, which is shown as a list,
                // not as an error.
                for (int i = 0; array != null && i < array.length(); i++) {
                    Feature feature = Feature.fromJson(array.getJSONObject(i));
                    if (keeps(feature)) {
                        features.add(feature);
                    }
                }
                // Both orders are descending. Votes 12, 30, 5 become 30, 12, 5; by recency, the
                // larger updatedAt comes first.
                features.sort(sortByTopVoted ? Comparator.comparingInt(Feature::getVotesCount).reversed()
                        : Comparator.comparingLong((Feature f) -> f.updatedAt).reversed());
                PoolProvider.postMainThreadTask(() -> show(features, null));
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-FR", "Loading feature requests failed: " + e.getMessage());
                PoolProvider.postMainThreadTask(() -> show(null, e.getMessage()));
            }
        });
    }

    private void show(List<Feature> features, String failure) {
        FeaturesListView listView = (FeaturesListView) view.get();
        if (features != null) {
            // Only a successful load replaces the stored items. A failure keeps the previous ones.
            wrapper.reset();
            wrapper.setItems(features);
        }
        if (listView == null) {
            return;
        }
        listView.hideLoading();
        if (features == null) {
            listView.showError(failure);
        } else {
            // The view gets a new ArrayList, so later resets of the wrapper do not change the list
            // it holds.
            listView.showList(new ArrayList(wrapper.getItems()));
        }
    }

    public static String get(String url, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("IBG-APP-TOKEN", token);
            // Any status of 300 or above throws before the body is read.
            if (connection.getResponseCode() >= 300) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads the whole body into memory and decodes it as UTF-8, whatever charset the
                // response declares.
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs after both a successful read and a failure.
            connection.disconnect();
        }
    }
}
