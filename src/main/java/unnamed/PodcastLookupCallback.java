/*
 * Receives the result of a podcast lookup for PodcastLookupTask, caches it under the podcast key,
 * records the parsed id, then hands the result on to the task's caller.
 */
package unnamed;

public class PodcastLookupCallback implements Callbacks.SuccessCallback {
    public final PodcastLookupTask task;

    public PodcastLookupCallback(PodcastLookupTask podcastLookupTask) {
        this.task = podcastLookupTask;
    }

    @Override
    public void onSuccess(Object result) {
        onPodcastLookupResult((ParsedRecord) result);
    }

    public void onPodcastLookupResult(ParsedRecord result) {
        task.podchaserManager.mPodcastInfoCache.put(task.podcast.getKey(), result);
        // The label holds the id text; a null result or a literal "null" label leaves the id map
        // unchanged.
        if (result != null && result.getLabel() != null && !result.getLabel().equals("null")) {
            task.podchaserManager.cachePodcastId(task.podcast.getKey(), result.getLabel());
        }
        task.successCallback.onSuccess(result);
    }
}
