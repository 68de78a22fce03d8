/*
 * Keeps a local SQLite outbox of JSON telemetry events, plus a name/value state table holding
 * install and identity data. Each recording method runs in one transaction: it reads identity from
 * state through queryState, stamps the event with addIdentityProperties and appends it with
 * insertEvent. fetchBatch expires old rows and returns a same-version run of pending events, which
 * the caller then hands to quarantineEvents to delete or mark. Locking is on this instance.
 * updateIdentity and insertEvent take no lock and are called here only from locked callers inside
 * their transactions. Stamping identity needs actor_id or install_id, which ensureInstalled seeds.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class TelemetryDatabase extends SQLiteOpenHelper {
    /**
     * Raising this makes opening an existing database go through onUpgrade, which throws.
     */
    private static final int VERSION = 1;
    /**
     * Stored as the version column of events recorded by this build; the constructor checks it is
     * well-formed within 64.
     */
    public final String buildVersion;

    /**
     * One pending outbox row. The stored JSON text is parsed at construction, so a row that is not
     * a JSON object makes Gson throw and aborts fetchBatch.
     */
    public static final class OutboxEvent {
        public final long rowId;
        public final JsonObject event;
        public final String version;

        public OutboxEvent(long rowId, String event, String version) {
            this.rowId = rowId;
            this.event = JsonParser.parseString(event).getAsJsonObject();
            this.version = version;
        }
    }

    public TelemetryDatabase(Context context, String buildVersion) {
        // The file lives in the app's no-backup directory, so Android leaves it out of automatic
        // backups.
        super(context, new File(context.getNoBackupFilesDir(), "telemetry.sqlite")
            .getAbsolutePath(), null, VERSION);
        if (!TelemetryEvents.isWellFormedWithin(buildVersion, 64)) {
            FailureUtilsKt.fail("Invalid telemetry build version");
        }
        this.buildVersion = buildVersion;
    }

    /**
     * Writes the three identity fields that every recorded event carries. When id fails the
     * 256-length well-formedness check, the event is left unchanged and the failure goes to
     * throwIllegalState.
     */
    public static void addIdentityProperties(
        JsonObject event,
        String type,
        String id,
        long timestamp
    ) {
        if (!TelemetryEvents.isWellFormedWithin(id, 256)) {
            StateErrorWithMessage.throwIllegalState("Telemetry identity has not initialized");
            return;
        }
        event.addProperty("user_id_type", type);
        event.addProperty("user_id", id);
        event.addProperty("timestamp", timestamp);
    }

    /**
     * The primary key on name means at most one row matches. An absent name yields defaultValue,
     * which may be null. Try-with-resources closes the cursor.
     */
    public static String queryState(
        SQLiteDatabase database,
        String name,
        String defaultValue
    ) {
        try (Cursor rows = database.query(
            "state",
            new String[]{"value"},
            "name=?",
            new String[]{name},
            null,
            null,
            null
        )) {
            return rows.moveToFirst() ? rows.getString(0) : defaultValue;
        }
    }

    /**
     * CONFLICT_REPLACE swaps out any existing row with the same name, so repeated writes keep one
     * row per name.
     */
    public static void writeState(SQLiteDatabase database, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        database.insertWithOnConflict(
            "state",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * The lock on this instance orders this read against the writers.
     */
    public synchronized String getState(String name, String defaultValue) {
        SQLiteDatabase database = getReadableDatabase();
        return queryState(database, name, defaultValue);
    }

    public synchronized void storeState(String name, String value) {
        writeState(getWritableDatabase(), name, value);
    }

    /**
     * Stored as decimal text, the form Long.parseLong expects when first_launch and last_activity
     * are read back.
     */
    public synchronized void storeLongState(String name, long value) {
        storeState(name, Long.toString(value));
    }

    // Deletes the given events, or marks them with the quarantine reason when one is given.
    public synchronized void quarantineEvents(List<OutboxEvent> events, String quarantine) {
        // One transaction covers the list, so a throwing statement leaves every row as it was; an
        // empty list changes nothing.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (OutboxEvent event : events) {
                String id = Long.toString(event.rowId);
                if (quarantine == null) {
                    database.delete("outbox", "id=?", new String[]{id});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("quarantine", quarantine);
                    database.update("outbox", values, "id=?", new String[]{id});
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * now is in seconds: the cutoff subtracts 90 × 86,400 = 7,776,000, so with now = 10,000,000,
     * rows created before 2,224,000 expire.
     */
    public synchronized List<OutboxEvent> fetchBatch(long now, int limit) {
        SQLiteDatabase database = getWritableDatabase();
        // Events older than 90 days are dropped, or quarantined when protected.
        database.delete(
            "outbox",
            "protected=0 AND created<?",
            new String[]{Long.toString(now - 90L * 24L * 60L * 60L)}
        );
        // Only protected rows not yet quarantined are marked, so an existing quarantine reason is
        // never overwritten with expired.
        ContentValues quarantine = new ContentValues();
        quarantine.put("quarantine", "expired");
        database.update(
            "outbox",
            quarantine,
            "protected=1 AND created<? AND quarantine IS NULL",
            new String[]{Long.toString(now - 90L * 24L * 60L * 60L)}
        );
        // The query returns at most limit unquarantined rows, ordered by id from oldest to newest;
        // version stays null until the first row fixes it.
        List<OutboxEvent> events = new ArrayList<>();
        String version = null;
        try (Cursor rows = database.query(
            "outbox",
            new String[]{"id", "event", "version"},
            "quarantine IS NULL",
            null,
            null,
            null,
            "id",
            Integer.toString(limit)
        )) {
            // A batch only holds consecutive events of the same version.
            while (rows.moveToNext()
                && (version == null || version.equals(rows.getString(2)))) {
                // Example: with row versions a, a, b, a the loop keeps the first two and stops at
                // b, and the rest wait for a later call. A limit of zero yields an empty list.
                version = rows.getString(2);
                events.add(new OutboxEvent(
                    rows.getLong(0),
                    rows.getString(1),
                    version
                ));
            }
        }
        return events;
    }

    public synchronized void recordEvent(JsonObject event, long now) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Works on a copy so that adding identity fields leaves the caller's object unchanged.
            JsonObject copy = event.deepCopy();
            addIdentityProperties(
                copy,
                queryState(database, "actor_type", "install"),
                queryState(database, "actor_id", null),
                now
            );
            // event_type must be present. share and share_target events are stored as protected,
            // which exempts them from 90-day deletion and lets them use the reserved capacity.
            String type = copy.get("event_type").getAsString();
            insertEvent(
                database,
                copy,
                buildVersion,
                now,
                "share".equals(type) || "share_target".equals(type)
            );
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes the install event while install_state is pending (the default when unset).
     * completedState is stored in the same transaction, so later calls return early unless
     * completedState is itself pending. An early return or an invalid token ends the transaction
     * without marking it successful, so nothing is stored.
     */
    public void recordInstall(
        String installReferrer,
        String token,
        String completedState
    ) {
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                if (!"pending".equals(queryState(database, "install_state", "pending"))) {
                    return;
                }
                JsonObject event = TelemetryEvents.createEvent("install");
                // The event is dated at first launch, not now; a missing first_launch gives 0.
                long installedAt = Long.parseLong(queryState(database, "first_launch", "0"));
                addIdentityProperties(
                    event,
                    "install",
                    queryState(database, "install_id", null),
                    installedAt
                );
                if (token != null) {
                    if (!TelemetryEvents.isValidId(token)) {
                        throw new IllegalArgumentException("Invalid install token");
                    }
                    event.addProperty("token", token);
                }
                // A referrer that fails the 4096 check is dropped quietly, whereas a bad token
                // throws.
                if (installReferrer != null
                    && TelemetryEvents.isWellFormedWithin(installReferrer, 4096)) {
                    event.addProperty("vendor_source", "play_install_referrer");
                    event.addProperty("vendor_payload", installReferrer);
                }
                // Uses the build version recorded at install, falling back to the current build
                // when none is stored.
                String version = queryState(database, "install_version", buildVersion);
                insertEvent(database, event, version, installedAt, true);
                writeState(database, "install_state", completedState);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Switches the actor to the Firebase id, or to install_id when firebaseId is null, and logs an
     * identify event. It writes through the caller's database inside the caller's transaction.
     * When both type and id match the stored actor, nothing is written.
     */
    public final void updateIdentity(
        SQLiteDatabase database,
        String firebaseId,
        String authMethod,
        long now
    ) {
        String type = firebaseId == null ? "install" : "firebase";
        String id = firebaseId == null
            ? queryState(database, "install_id", null) : firebaseId;
        if (!TelemetryEvents.isWellFormedWithin(id, 256)) {
            FailureUtilsKt.fail("Invalid telemetry identity");
            return;
        }
        String oldType = queryState(database, "actor_type", "install");
        // Without a stored actor_id, the previous id defaults to install_id, matching the value
        // ensureInstalled seeds.
        String oldId = queryState(database, "actor_id", queryState(database, "install_id", null));
        if (type.equals(oldType) && id.equals(oldId)) {
            return;
        }

        JsonObject event = TelemetryEvents.createEvent("identify");
        addIdentityProperties(event, type, id, now);
        // Previous fields are attached only when the old id is well-formed and of a known type;
        // otherwise the identify event goes out without them.
        if (TelemetryEvents.isWellFormedWithin(oldId, 256)
            && ("install".equals(oldType) || "firebase".equals(oldType))) {
            event.addProperty("previous_user_id_type", oldType);
            event.addProperty("previous_user_id", oldId);
        }
        if (authMethod != null) {
            if (!TelemetryEvents.isValidKey(authMethod, 32)) {
                FailureUtilsKt.fail("Invalid telemetry provider");
                return;
            }
            event.addProperty("auth_method", authMethod);
        }
        // The event is inserted before the actor state changes, and both share the caller's
        // transaction.
        insertEvent(database, event, buildVersion, now, true);
        writeState(database, "actor_type", type);
        writeState(database, "actor_id", id);
    }

    public synchronized void setIdentity(String firebaseId, String authMethod, long now) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            updateIdentity(database, firebaseId, authMethod, now);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The first call seeds a random UUID install_id, first_launch, install_version, a pending
     * install_state and an install actor equal to that id. On that first launch with firebaseId
     * null, updateIdentity finds the actor unchanged and logs no identify event. With a Firebase
     * id, it logs one and switches the actor.
     */
    public synchronized void ensureInstalled(long now, String firebaseId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            if (queryState(database, "install_id", null) == null) {
                writeState(database, "install_id", UUID.randomUUID().toString());
                writeState(database, "first_launch", Long.toString(now));
                writeState(database, "install_version", buildVersion);
                writeState(database, "install_state", "pending");
                writeState(database, "actor_type", "install");
                writeState(database, "actor_id", queryState(database, "install_id", null));
            }
            updateIdentity(database, firebaseId, null, now);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // writeState's replace-on-conflict relies on name being the primary key.
        database.execSQL("CREATE TABLE state (name TEXT PRIMARY KEY, value TEXT NOT NULL)");
        // AUTOINCREMENT ids follow insertion order, which fetchBatch uses to return the oldest
        // rows first. protected is 0 or 1, and quarantine stays NULL until an event is set aside.
        database.execSQL("CREATE TABLE outbox (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "event TEXT NOT NULL, version TEXT NOT NULL, created INTEGER NOT NULL, "
            + "protected INTEGER NOT NULL, quarantine TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade from an older schema throws instead of altering any table.
        throw new IllegalStateException("Telemetry database migration required");
    }

    /**
     * Cap on all outbox rows, quarantined ones included, since queryNumEntries counts the whole
     * table.
     */
    private static final int OUTBOX_LIMIT = 10_000;
    /**
     * Extra rows above OUTBOX_LIMIT that only protected events may use.
     */
    private static final int PROTECTED_OUTBOX_RESERVE = 1_000;

    public final void insertEvent(
        SQLiteDatabase database,
        JsonObject event,
        String version,
        long created,
        boolean protectedEvent
    ) {
        // Example: at 10,000 rows an unprotected event hits the limit, while a protected one is
        // still inserted until the table holds 11,000.
        int limit = protectedEvent
            ? OUTBOX_LIMIT + PROTECTED_OUTBOX_RESERVE : OUTBOX_LIMIT;
        if (DatabaseUtils.queryNumEntries(database, "outbox") >= limit) {
            StateErrorWithMessage.throwIllegalState("Telemetry outbox capacity reached");
            return;
        }
        ContentValues row = new ContentValues();
        row.put("event", event.toString());
        row.put("version", version);
        row.put("created", created);
        row.put("protected", protectedEvent ? 1 : 0);
        // insertOrThrow raises SQLException on failure, which skips setTransactionSuccessful in
        // the calling methods.
        database.insertOrThrow("outbox", null, row);
    }

    /**
     * Inactivity gap of 1,800 seconds, after which the next recordSessionStart begins a new
     * session.
     */
    private static final long SESSION_GAP_SECONDS = 30L * 60L;

    public synchronized void recordSessionStart(long now) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            long previous = Long.parseLong(queryState(database, "last_activity", "0"));
            // A gap equal to the limit continues the session: with previous 1,000, now 2,800 logs
            // nothing and now 2,801 logs session_start. A missing last_activity reads as 0 and
            // always starts a session.
            if (previous == 0L || now - previous > SESSION_GAP_SECONDS) {
                JsonObject event = TelemetryEvents.createEventTypeEvent("session_start");
                addIdentityProperties(
                    event,
                    queryState(database, "actor_type", "install"),
                    queryState(database, "actor_id", null),
                    now
                );
                insertEvent(database, event, buildVersion, now, true);
            }
            // last_activity advances on every call, so activity spaced at most 30 minutes apart
            // never starts a new session.
            writeState(database, "last_activity", Long.toString(now));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
