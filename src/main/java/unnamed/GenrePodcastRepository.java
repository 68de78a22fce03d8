/*
 * Keeps a LiveData list of podcasts for one region and language, filled by a Firestore snapshot
 * listener on the collection content/podcasts_by_genre/<region>-<language>, ordered by
 * ranking_int. Callers register by tag through addObserver; the first tag starts listening, and
 * removeObserver stops the listener once the last tag is gone. On each snapshot, documents are
 * turned into podcasts with PodcastDocuments.toPodcast. They either build a fresh list or are
 * merged into the current one by key and re-sorted. An empty snapshot switches the region to "us"
 * and restarts the listener. The listening flag and registration field are the shared state that
 * keeps at most one listener registered.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GenrePodcastRepository {
   public final Context appContext;
   public ListenerRegistration registration;
   /**
    * Guards listenForGenrePodcasts so that repeated calls do not register a second listener while
    * one is active.
    */
   public boolean listening = false;
   public String region;
   public final String language;
   public final androidx.lifecycle.MutableLiveData podcastsLiveData;
   public final HashSet activeTags = new HashSet();

   /**
    * Keeps the application context rather than the caller's, and seeds an empty list so observers
    * see a non-null value before the first snapshot.
    */
   public GenrePodcastRepository(Context context, String region, String language) {
      this.appContext = context.getApplicationContext();
      this.region = region;
      this.language = language;
      this.podcastsLiveData = new androidx.lifecycle.MutableLiveData();
      this.podcastsLiveData.setValue(new ArrayList());
   }

   /**
    * Removing an unknown tag just removes nothing; only when the set becomes empty is the
    * Firestore registration removed and listening cleared, and the old registration object stays
    * in the field.
    */
   public void removeObserver(String tag) {
      this.activeTags.remove(tag);
      if (this.activeTags.isEmpty()) {
         if (this.registration != null) {
            this.registration.remove();
         }

         this.listening = false;
      }

   }

   public androidx.lifecycle.LiveData getLiveData() {
      return this.podcastsLiveData;
   }

   /**
    * A tag already present is ignored, so adding the same tag twice needs only one removeObserver
    * to undo it.
    */
   public void addObserver(Context context, String tag) {
      if (!this.activeTags.contains(tag)) {
         this.activeTags.add(tag);
         if (!this.listening) {
            this.listenForGenrePodcasts();
         }
      }

   }

   public final void listenForGenrePodcasts() {
      if (!this.listening) {
         if (this.registration != null) {
            this.registration.remove();
         }

         // Any previous registration is removed before the new one is made; for example region
         // "de" and language "en" listen on the collection "de-en".
         this.registration = FirebaseFirestore.getInstance().collection("content").document("podcasts_by_genre").collection(this.region + "-" + this.language).orderBy("ranking_int").addSnapshotListener(new FirestoreListener<QuerySnapshot>(this.appContext, "genre.read") {
            @Override
            public void onSnapshot(QuerySnapshot snapshot, FirebaseFirestoreException exception) {
               // A null snapshot, as delivered with an error, leaves the current list untouched.
               if (snapshot == null) {
                  return;
               }
               GenrePodcastRepository repository = GenrePodcastRepository.this;
               if (snapshot.size() != 0) {
                  List list = (List) repository.podcastsLiveData.getValue();
                  if (list != null && list.size() != 0) {
                     // Replace podcasts already in the list, append new ones, then restore the order
                     for (QueryDocumentSnapshot document : snapshot) {
                        Podcast podcast = PodcastDocuments.toPodcast(document);
                        if (podcast == null) {
                           continue;
                        }
                        // Linear search by key, so each document costs a pass over the current
                        // list; a match replaces that entry in place.
                        int index = -1;
                        for (int i = 0; i < list.size(); i++) {
                           if (((Podcast) list.get(i)).getKey().equals(podcast.getKey())) {
                              index = i;
                              break;
                           }
                        }
                        if (index != -1) {
                           list.set(index, podcast);
                        } else {
                           list.add(podcast);
                        }
                     }
                     list.sort(new Podcast.PositionComparator());
                  } else {
                     // Fresh build when the current list is null or empty; documents that
                     // toPodcast maps to null are skipped, and the order is the query's
                     // ranking_int order without re-sorting.
                     list = new ArrayList(snapshot.size());
                     for (QueryDocumentSnapshot document : snapshot) {
                        Podcast podcast = PodcastDocuments.toPodcast(document);
                        if (podcast != null) {
                           list.add(podcast);
                        }
                     }
                  }
                  repository.podcastsLiveData.setValue(list);
                  return;
               }

               // Nothing for this region: fall back to the US listing
               String fallbackRegion = "us";
               // The fallback happens at most once per region: if the region is already "us" an
               // empty snapshot changes nothing. Clearing listening lets listenForGenrePodcasts
               // pass its guard and replace the current registration with one on "us-<language>".
               if (!fallbackRegion.equals(repository.region)) {
                  repository.region = fallbackRegion;
                  repository.listening = false;
                  repository.listenForGenrePodcasts();
               }
            }
         });
         this.listening = true;
      }

   }
}
