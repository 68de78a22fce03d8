/*
 * Fetches a podcast's rating from the Podchaser GraphQL endpoint on a new thread and reports the
 * outcome on the main thread through optional callbacks. The podcast is identified by its Apple
 * Podcasts ID when one is set, and otherwise by its RSS ID. Success delivers a PodcastRating, or
 * null when the server knows no such podcast; a non-200 status, missing fields and exceptions go
 * to the error callback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.R;

import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PodcastRatingFetcher extends Callbacks {

	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	public final Context context;

	public final String authToken;

	public final String appleId;

	public final String rssId;

	public PodcastRatingFetcher(@NonNull Context context,
	                            @NonNull String authToken,
	                            @Nullable String appleId,
	                            @Nullable String rssId) {

		// The key passed to the superclass includes both IDs, so a null ID shows up as the text
		// "null". For example, appleId "123" and rssId null give
		// "podcast_rating_fetch_v2:(123/null)".
		super("podcast_rating_fetch_v2:(" + appleId + "/" + rssId + ")");
		this.context = context;
		this.authToken = authToken;
		this.appleId = appleId;
		this.rssId = rssId;
	}

	@Override
	public void execute(@Nullable SuccessCallback successCallback,
	                  @Nullable ErrorCallback errorCallback) {

		new Thread(() -> {
			final OkHttpClient client = HttpUtils.getClient(context);

			JSONObject body = new JSONObject();
			String dataSource, dataEntityId;

			// The Apple ID wins whenever it is non-empty; the RSS ID is used only as a fallback.
			if (!TextUtils.isEmpty(appleId)) {
				dataSource = "APPLE_PODCASTS";
				dataEntityId = appleId;
			} else {
				dataSource = "RSS";
				dataEntityId = rssId;
			}

			if (TextUtils.isEmpty(dataEntityId)) {
				// This error is raised directly on the worker thread rather than posted to
				// mainHandler.
				if (errorCallback != null)
					errorCallback.onError(new Exception("Couldn't find the entity ID required to retrieve the podcast rating!"));
			} else {
				Response response = null;
				try {
					// The GraphQL query text comes from a string resource, formatted with the
					// entity ID first and the source second.
					String query = context.getString(R.string.gql_podchaser_query_podcast_rating,
							dataEntityId, dataSource);

					body.put("query", query);
					RequestBody requestBody = RequestBody.create(body.toString(),
							MediaType.parse("application/json"));

					Request request = new Request.Builder()
							.url(AppConfig.getPodchaserGraphqlEndpoint())
							.post(requestBody)
							.header("Content-Type", "application/json")
							.header("Authorization", "Bearer " + authToken)
							.build();

					// The call runs synchronously on this worker thread through the Firebase
					// Performance wrapper, which records metrics for the request.
					response = FirebasePerfOkHttpClient.execute(client.newCall(request));

					// Any status other than 200, other 2xx codes included, is reported as an error
					// that carries the code.
					if (response.code() != 200) {
						int code = response.code();
						mainHandler.post(() -> {
							if (errorCallback != null)
								errorCallback.onError(new RuntimeException("Podchaser server responded with a " + code));
						});
					} else {
						ResponseBody responseBody = response.body();
						if (responseBody != null) {
							String responseBodyString = responseBody.string();
							body = new JSONObject(responseBodyString);
							JSONObject responseData = body.getJSONObject("data");

							// A null "podcast" field means the server found no match; it is
							// reported as success with a null rating.
							if (!responseData.isNull("podcast")) {
								JSONObject podcastJson = responseData.getJSONObject("podcast");

								// Missing values fall back to -1 for userRating and ratingAverage
								// and to 0 for ratingCount. "id" and "url" are required, and
								// getLong or getString throws when they are absent, which the
								// catch below reports.
								long userRating = !podcastJson.isNull("userRating")
										? podcastJson.getJSONObject("userRating").optLong("rating", -1)
										: -1;

								PodcastRating rating = new PodcastRating(
										podcastJson.getLong("id"),
										podcastJson.optDouble("ratingAverage", -1f),
										userRating,
										podcastJson.optLong("ratingCount", 0),
										podcastJson.getString("url"),
										new Date());

								mainHandler.post(() -> {
									if (successCallback != null) successCallback.onSuccess(rating);
								});
							} else {
								mainHandler.post(() -> {
									if (successCallback != null) successCallback.onSuccess(null);
								});
							}
						} else {
							// The exception is thrown so that the catch below reports a missing
							// body like any other failure.
							throw new RuntimeException("ResponseBody is null!");
						}
					}
				} catch (Exception e) {
					mainHandler.post(() -> {
						if (errorCallback != null) errorCallback.onError(e);
					});
				} finally {
					// finish runs on the worker thread after the request succeeds or fails, and
					// before the response is closed.
					finish();
					if (response != null) {
						response.close();
					}
				}
			}
		}).start();
	}
}
