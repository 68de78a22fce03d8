package unnamed;

public enum DataSource2 {

    LOCAL,

    REMOTE,

    DATA_DISK_CACHE,

    RESOURCE_DISK_CACHE,

    MEMORY_CACHE;

    private DataSource2() {
    }

    /**
     * Builds a new array on each call, in declaration order, so callers may change it freely.
     */
    public static DataSource2[] allSources() {
        return new DataSource2[]{LOCAL, REMOTE, DATA_DISK_CACHE, RESOURCE_DISK_CACHE, MEMORY_CACHE};
    }
}
