package unnamed;

/** Playback position and completion of one episode, each with the time it was last changed. */
public class EpisodeProgress {
    public String episodeId;
    public Long position;
    public Boolean isCompleted;
    public Long positionLastUpdated;
    public Long completedLastUpdated;

    public EpisodeProgress() {
    }

    public EpisodeProgress(String episodeId, Long position, Boolean isCompleted, Long positionLastUpdated,
                           Long completedLastUpdated) {
        this.episodeId = episodeId;
        this.position = position;
        this.isCompleted = isCompleted;
        this.positionLastUpdated = positionLastUpdated;
        this.completedLastUpdated = completedLastUpdated;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public Long getPlaybackPosition() {
        return position;
    }

    /** A null completion state counts as not completed. */
    public boolean isExhausted() {
        return isCompleted != null && isCompleted;
    }

    public Long getPositionUpdateTime() {
        return positionLastUpdated;
    }

    public Long getExhaustedUpdateTime() {
        return completedLastUpdated;
    }
}
