package unnamed;

/** A tab fragment whose contextual action mode MyPodcastsFragment closes when the tab changes. */
public interface ActionModeHost {
    void finishActionMode();
}
