/*
 * Store contract: delete one entry by key, or every entry.
 */
package unnamed;

public interface LocalStore {
    void delete(String key);

    void deleteAll();
}
