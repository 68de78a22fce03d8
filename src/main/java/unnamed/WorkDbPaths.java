/*
 * Supplies the work database name and the suffixes of its SQLite journal, shared-memory and
 * write-ahead-log files.
 */
package unnamed;

public abstract class WorkDbPaths {
    public static final String[] SUFFIXES = {"-journal", "-shm", "-wal"};
    public static final String DB_NAME = NameProvider2.createName("WrkDbPathHelper");
    
    public static final String[] getSuffixes() {
        return SUFFIXES;
    }
    
    public static final String getDbName() {
        return DB_NAME;
    }
}
