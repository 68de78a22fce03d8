/*
 * Holds an episode's playback position and completion state plus sync metadata, built from a
 * Firestore document or from explicit values.
 */
package unnamed;

import com.google.firebase.firestore.DocumentSnapshot;

/** EpisodeState - sync state of an episode as stored in a Firestore document. **/
public class EpisodeState extends EpisodeProgress {
  public String originDeviceId;
  public Long lastUpdated;
  public EpisodeState(DocumentSnapshot snapshot) {
   
    this.episodeId = snapshot.getId();
    try {
     // getLong and getBoolean return null for a missing field.
     this.position = snapshot.getLong("position");
     this.isCompleted = snapshot.getBoolean("isCompleted");
     this.positionLastUpdated = snapshot.getLong("positionLastUpdated");
     this.completedLastUpdated = snapshot.getLong("completedLastUpdated");
     this.originDeviceId = snapshot.getString("originDeviceId");
     this.lastUpdated = snapshot.getLong("lastUpdated");
   } catch(Exception e) {
     DebugLogger.error("AudioShelf", "Wrong types while parsing a DocumentSnapshot for EpisodeState", e);
   }
 }
 public EpisodeState(String originDeviceId, String episodeId, Long position, Boolean isCompleted, long lastUpdated) {
    // Per-field timestamps are passed as null, and the primitive lastUpdated is boxed.
    super(episodeId, position, isCompleted, null, null);
    this.lastUpdated = lastUpdated;
    this.originDeviceId = originDeviceId;
  }

  /** A state read from the local database, where lastUpdated is the time of the last cloud sync. */
  public EpisodeState(String episodeId, Long position, Boolean isCompleted, Long positionLastUpdated,
                      Long completedLastUpdated, Long lastUpdated) {
    // originDeviceId stays null here.
    super(episodeId, position, isCompleted, positionLastUpdated, completedLastUpdated);
    this.lastUpdated = lastUpdated;
  }

  public Long getLastUpdated() { return this.lastUpdated; }
  public String getOriginDeviceId() { return this.originDeviceId; }
}
