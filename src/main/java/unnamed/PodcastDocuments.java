/*
 * Converts Firestore query documents into Podcast objects and locates the signed-in user's
 * Firestore document. toPodcast copies string fields onto Podcast setters and requires a feed URL.
 * It returns null instead of throwing on any failure. currentUserDocument throws NoUserException
 * when no user is signed in.
 */
package unnamed;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.dranerex.podcastguru.model.Podcast;

public abstract class PodcastDocuments {
    public static Podcast toPodcast(QueryDocumentSnapshot queryDocumentSnapshot) {
        try {
            Podcast podcast = new Podcast();
            // The field-to-setter pairings don't follow the names: artist goes to setTitle and
            // genre to setCategory. Go by these lines, not by the names, when tracing a value.
            podcast.setTitle(queryDocumentSnapshot.getString("artist"));
            podcast.setKeywords(queryDocumentSnapshot.getString("artworkUrl"));
            podcast.setOwner(queryDocumentSnapshot.getString("collectionName"));
            podcast.setFeedUrl(queryDocumentSnapshot.getString("feedUrl"));
            podcast.setCategory(queryDocumentSnapshot.getString("genre"));
            podcast.setKey(queryDocumentSnapshot.getString("itunesId"));
            podcast.setPublisher(queryDocumentSnapshot.getString("description"));
            if (queryDocumentSnapshot.contains("rankingInt")) {
                // The long is narrowed to int, so a rank outside int range wraps. A field that is
                // present but null makes the unboxing throw, and the catch turns that into a null
                // result.
                podcast.setPosition((int) queryDocumentSnapshot.getLong("rankingInt").longValue());
            }
            podcast.setCopyright(queryDocumentSnapshot.getString("language"));
            if (podcast.getFeedUrl() == null) {
                DebugLogger.error("PodcastGuru", "documentToPodcast failed: missing feed URL, collectionName=" + podcast.getOwner());
                return null;
            }
            if (podcast.getKey() == null) {
                // Without an itunesId the feed URL becomes the imported key, so every returned
                // podcast has either a key or an imported key.
                podcast.setImportedKey(podcast.getFeedUrl());
            }
            return podcast;
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "documentToPodcast failed: " + e.getMessage());
            return null;
        }
    }

    public static DocumentReference currentUserDocument() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            return firebaseFirestore.collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        throw new NoUserException("FirebaseAuth couldn't find the current user");
    }
}
