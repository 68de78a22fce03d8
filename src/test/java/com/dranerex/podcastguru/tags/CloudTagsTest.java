/*
 * Tests tag syncing against Firebase Auth and Firestore under Robolectric. Each test signs up a
 * fresh user, turns cloud sync on, and checks that the PodcastActions from AppComponents mirrors
 * tags between the local store and the user's podcast_tags documents. The helpers build document
 * paths from the uid captured in setUp, write remote documents as another device would, and poll
 * the callback-based local tag lookup. Order matters: setUp must create the user before any helper
 * reads uid, and tearDown turns sync off so later tests get the local repository.
 */
package com.dranerex.podcastguru.tags;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.repository.mirror.CloudPodcastTagsRepository;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppComponents;
import unnamed.PodcastActions;
import unnamed.PodcastHelper;

/** Cloud side: podcast tags mirrored to the signed-in user's Firestore podcast_tags while cloud sync is on. */
@RunWith(AppTestRunner.class)
public class CloudTagsTest {
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs the main-looper tasks queued so far, so work posted during application start is
        // done before the user is created.
        ShadowLooper.idleMainLooper();
        // The nanoTime suffix gives every run its own email, so sign-up never meets an account
        // left by an earlier test. The returned task is not waited on; the next line reads the
        // current user straight away.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("tags" + System.nanoTime() + "@mail.example", "Tags2026!pass");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Sync is switched on per test and switched off again in tearDown, so each test starts
        // with the cloud-backed repository in place.
        AppComponents.enableCloudSync(app);
    }

    @After
    public void tearDown() {
        AppComponents.disableCloudSync(app);
    }

    /**
     * Reads users/{uid}/podcast_tags/{podcastId} and takes the task result at once without
     * waiting. Callers therefore call it inside waitFor polls, or after the looper has been idled.
     */
    DocumentSnapshot tagsDocument(String podcastId) throws Exception {
        return FirebaseFirestore.getInstance().document("users/" + uid + "/podcast_tags/" + podcastId).get().getResult();
    }

    /**
     * Writes tags as a JSON string of {tag, ut} entries, lastUpdated in epoch milliseconds, and
     * originDeviceId naming the writer. Passing this device's own id lets a test check that
     * own-device documents are skipped on import.
     */
    void writeRemote(String podcastId, String tagsJson, String device) {
        FirebaseFirestore.getInstance().document("users/" + uid + "/podcast_tags/" + podcastId).set(Map.of(
                "tags", tagsJson, "lastUpdated", System.currentTimeMillis(), "originDeviceId", device));
    }

    /**
     * getTagsForPodcast answers through a callback, so the list is caught in an AtomicReference
     * and polled with waitFor(200, ...) until the callback has fired.
     */
    List<String> localTags(PodcastActions tags, String podcastId) throws Exception {
        AtomicReference<List<String>> result = new AtomicReference<>();
        tags.getTagsForPodcast(podcastId, result::set);
        waitFor(200, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void tagsGoUpToTheCloudAndTagsFromAnotherDeviceComeDown() throws Exception {
        PodcastActions tags = AppComponents.getInstance().getPodcastActions(app);
        // Checks the premise of the test: with sync on, AppComponents hands out the cloud-backed
        // repository.
        assertTrue(tags instanceof CloudPodcastTagsRepository);

        // Upload path. The poll looks for the quoted tag name inside the remote JSON text rather
        // than parsing it.
        tags.addTag("Jazz", List.of("pod-up"), null);
        waitFor(200, () -> {
            try {
                String json = tagsDocument("pod-up").getString("tags");
                return json != null && json.contains("\"Jazz\"");
            } catch (Exception e) {
                // The supplier passed to waitFor cannot throw checked exceptions, so failures are
                // rethrown unchecked.
                throw new AssertionError(e);
            }
        });
        // The uploaded document carries this device's id as originDeviceId, the same marker the
        // second test uses to have its own writes ignored.
        assertEquals(PodcastHelper.getDeviceId(app), tagsDocument("pod-up").getString("originDeviceId"));

        // Download path: a document from "other-device" with one {tag, ut} entry must appear among
        // pod-down's local tags.
        writeRemote("pod-down", "[{\"tag\":\"News\",\"ut\":" + System.currentTimeMillis() + "}]", "other-device");
        waitFor(200, () -> {
            try {
                return localTags(tags, "pod-down").contains("News");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void ownDeviceDocumentsAreNotReimportedAndNothingSyncsOnceCloudSyncIsOff() throws Exception {
        PodcastActions tags = AppComponents.getInstance().getPodcastActions(app);
        // The two documents differ only in origin: the one stamped with this device's id must be
        // ignored, and the other must be imported.
        writeRemote("pod-own", "[{\"tag\":\"Mine\",\"ut\":" + System.currentTimeMillis() + "}]", PodcastHelper.getDeviceId(app));
        writeRemote("pod-other", "[{\"tag\":\"Theirs\",\"ut\":" + System.currentTimeMillis() + "}]", "other-device");
        waitFor(200, () -> {
            try {
                return localTags(tags, "pod-other").contains("Theirs");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Checked only after pod-other has arrived, so the own-device document was written before
        // it and was still skipped.
        assertFalse(localTags(tags, "pod-own").contains("Mine"));

        // Once sync is off, getPodcastActions must return a non-cloud repository, and neither
        // direction may sync.
        AppComponents.disableCloudSync(app);
        PodcastActions local = AppComponents.getInstance().getPodcastActions(app);
        assertFalse(local instanceof CloudPodcastTagsRepository);
        writeRemote("pod-late", "[{\"tag\":\"Late\",\"ut\":" + System.currentTimeMillis() + "}]", "other-device");
        local.addTag("Offline", List.of("pod-local"), null);
        // Idles five seconds of looper time, so any listener or upload that might still fire has
        // run before the two negative checks.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(localTags(local, "pod-late").isEmpty());
        assertFalse(tagsDocument("pod-local").exists());
    }
}
