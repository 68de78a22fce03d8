package unnamed;

import java.util.List;
import java.util.Set;

/**
 * A store of crash records. Uses raw Set and List. Element types are left to implementations.
 */
public interface CrashRecordStore {
    void deleteTypes(Set typeKeys);
    List readAll();
}
