/*
 * Storage contract for history records. Each call takes a request source, and JSON payloads are
 * saved under a long key and read back singly, all together or as the most recent pair. The
 * Defaults helpers substitute the default source when the caller marks it omitted, then forward
 * the call.
 */
package unnamed;

import kotlin.Pair;
import java.util.List;

import org.json.JSONObject;

public interface HistoryStore {

    abstract class Defaults {
        /**
         * Bit 1 of seen marks forDownload as omitted. A non-null dummy means a super call and goes
         * to Diagnostics.throwUnsupported instead.
         */
        public static Pair getMostRecent(HistoryStore itself, RequestSource forDownload, int seen, Object dummy) {
            if (dummy == null) {
                if ((seen & 1) != 0) {
                    forDownload = RequestSource.Companion.defaultSource();
                }
                return itself.getMostRecent(forDownload);
            } else {
                Diagnostics.throwUnsupported("Super calls with default arguments not supported in this target, function: getMostRecent");
                return null;
            }
        }

        public static void save(HistoryStore itself, long j, JSONObject jSONObject, RequestSource forDownload, int seen, Object dummy) {
            if (dummy == null) {
                // save checks bit 4 because forDownload is its third parameter, so seen 4 replaces
                // it while seen 1 or 2 leaves it.
                if ((seen & 4) != 0) {
                    forDownload = RequestSource.Companion.defaultSource();
                }
                itself.save(j, jSONObject, forDownload);
            } else {
                Diagnostics.throwUnsupported("Super calls with default arguments not supported in this target, function: save");
            }
        }
    }

    Pair getMostRecent(RequestSource forDownload);

    List getAll(RequestSource forDownload);

    void save(long j, JSONObject jSONObject, RequestSource forDownload);

    void remove(String str, RequestSource forDownload);

    void delete(RequestSource forDownload);

    void deleteById(int i, RequestSource forDownload);

    JSONObject getJson(String str, RequestSource forDownload);
}
