/*
 * Enumerates upload envelope kinds, each with a numeric id, a slug and an API path; the bug kinds
 * share one path and the crash kinds another. A static map indexes the constants by id. The
 * Companion's fromId looks ids up in that map, and for an unknown id it reports the id and returns
 * null.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum EnvelopeType {
    /**
     * Ids run from 1 to 17 without gaps or repeats; byId keys on them, so a duplicate id would
     * make the later constant replace the earlier one in the map.
     */
    BUG(1, "bug", "/api/sdk/v4/bugs"),
    BUG_ATTACHMENTS(2, "bug-attachments", "/api/sdk/v4/bugs"),
    BUG_AUXILIARY(3, "bug-auxiliary", "/api/sdk/v4/bugs"),
    CRASH_FATAL(4, "crash", "/api/sdk/v4/crashes"),
    CRASH_NON_FATAL(5, "crash/non-fatal", "/api/sdk/v4/crashes"),
    CRASH_ANR(6, "crash/anr", "/api/sdk/v4/crashes"),
    CRASH_OOM(7, "crash/oom", "/api/sdk/v4/crashes"),
    CRASH_FATAL_UI_HANG(8, "crash/fatal-ui-hang", "/api/sdk/v4/crashes"),
    CRASH_CPP(9, "crash/cpp", "/api/sdk/v4/crashes"),
    CRASH_NDK(10, "crash/ndk", "/api/sdk/v4/crashes"),
    CRASH_ANDROID_FATAL_HANG(11, "crash/android-fatal-hang", "/api/sdk/v4/crashes"),
    CRASH_USER_TERMINATION(12, "crash/user-termination", "/api/sdk/v4/crashes"),
    CRASH_ANDROID_USER_TERMINATION(13, "crash/android-user-termination", "/api/sdk/v4/crashes"),
    CRASH_ATTACHMENTS(14, "crash-attachments", "/api/sdk/v4/crashes"),
    CRASH_AUXILIARY(15, "crash-auxiliary", "/api/sdk/v4/crashes"),
    BLOCK(16, "block", "/api/sdk/v4/streaming"),
    SESSION_END(17, "session-end", "/api/sdk/v4/session_end");

    public final int id;

    @NotNull
    public final String slug;

    @NotNull
    public final String path;

    EnvelopeType(int id, String slug, String path) {
        this.id = id;
        this.slug = slug;
        this.path = path;
    }

    public final int getId() {
        return this.id;
    }

    public final String getSlug() {
        return this.slug;
    }

    public final String getPath() {
        return this.path;
    }

    @NotNull
    public static EnvelopeType[] getAllTypes() {
        return new EnvelopeType[]{
                BUG, BUG_ATTACHMENTS, BUG_AUXILIARY,
                CRASH_FATAL, CRASH_NON_FATAL,
                CRASH_ANR, CRASH_OOM,
                CRASH_FATAL_UI_HANG,
                CRASH_CPP, CRASH_NDK,
                CRASH_ANDROID_FATAL_HANG, CRASH_USER_TERMINATION,
                CRASH_ANDROID_USER_TERMINATION,
                CRASH_ATTACHMENTS, CRASH_AUXILIARY,
                BLOCK, SESSION_END
        };
    }

    public static final Companion Companion = new Companion();

    public static final Map<Integer, EnvelopeType> byId;

    // Index of all types by their numeric id
    static {
        EnvelopeType[] types = EnvelopeType.values();
        int capacity = IntRanges.atLeast(MapSizes.capacityFor(types.length), 16);
        // The LinkedHashMap keeps iteration in declaration order, so byId lists the types from id
        // 1 to 17.
        Map<Integer, EnvelopeType> map = new LinkedHashMap<>(capacity);

        for (EnvelopeType envelopeType : types) {
            map.put(envelopeType.id, envelopeType);
        }

        byId = map;
    }

    @NotNull
    public static Map<Integer, EnvelopeType> getById() {
        return byId;
    }

    public static final class Companion {

        public Companion() {
        }

        @Nullable
        public EnvelopeType fromId(int id) {
            EnvelopeType envelopeType = EnvelopeType.byId.get(id);
            if (envelopeType != null) {
                return envelopeType;
            } else {
                ErrorReporter.report("Unknown EnvelopeType id=", id);
                return null;
            }
        }
    }
}
