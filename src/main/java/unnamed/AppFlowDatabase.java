/*
 * Stores app flows and their key/value attributes in two SQLite tables, apm_flow and
 * apm_flow_attribute, opening the database through the DatabaseManager on every call. Each public
 * operation runs its SQL inside a try/catch that imitates Kotlin's Result: a thrown error becomes
 * a Result.Failure, which is logged and reported as non-fatal by reportDatabaseError, and the
 * method then returns a neutral value (0, -1, null or an empty list) instead of throwing. Most
 * statements touch only active flows, meaning rows with the given app launch id and is_ended = 0.
 * Several attribute operations narrow further to the newest active flow with a given name. The two
 * mappers turn objects into ContentValues for inserts, and the parser turns the joined read cursor
 * back into a list.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.Result;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import ai.belmetor.library.internal.storage.cache.db.contract.apm.ApmAppFlowEntry;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDBManagerExtKt;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.parse.Parser;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppFlowDatabase implements AppFlowDataSource {
    public static final Companion Companion = new Companion(null);
    /**
     * Callers never hold a connection; getDatabase asks this manager again for every statement.
     */
    public final DatabaseManager databaseManager;
    public final ErrorLogger2 logger;
    /**
     * Converts an AppFlowData into the ContentValues inserted into apm_flow.
     */
    public final Mapper appFlowMapper;
    /**
     * Converts an AppFlowAttributeArgs (flow id, key, value) into the ContentValues inserted into
     * apm_flow_attribute.
     */
    public final Mapper attributeMapper;
    /**
     * Turns the cursor from getAppFlows into the returned List.
     */
    public final Parser parser;

    public AppFlowDatabase(DatabaseManager databaseManager, ErrorLogger2 logger,
                           Mapper appFlowMapper, Mapper attributeMapper, Parser parser) {
        this.databaseManager = databaseManager;
        this.logger = logger;
        this.appFlowMapper = appFlowMapper;
        this.attributeMapper = attributeMapper;
        this.parser = parser;
    }

    /**
     * Every operation calls this inside its own try block, so an error while opening the database
     * is caught and reported like any SQL error.
     */
    public final SQLiteDatabaseWrapper getDatabase() {
        return databaseManager.openDatabase();
    }

    @Override
    public void clear() {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            // Removes every stored flow with the contract's delete-all statement; a failure is
            // only reported, and callers get no signal.
            getDatabase().execSQL(ApmAppFlowEntry.INSTANCE.getDELETE_ALL());
            wrap = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        // wrap holds either the success value or a Result.Failure; this pulls out the exception
        // the same way Kotlin's exceptionOrNull does, and the same check recurs in every method
        // below.
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "clear app flows");
        }
    }

    @Override
    public int setActiveFlowsCoreSessionId(String coreSessionId, String appLaunchId) {
        Integer num;
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            SQLiteDatabaseWrapper database = getDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("first_core_session_id", coreSessionId);
            Unit unit = Unit.INSTANCE;
            wrap = Integer.valueOf(database.update("apm_flow", contentValues, "first_core_session_id IS NULL AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0", new String[]{appLaunchId}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "set active flows coreSessionId");
        }
        // A failure returns 0, the same value as "no matching rows", so callers cannot tell the
        // two apart.
        if (wrap instanceof Result.Failure) {
            num = 0;
        } else {
            num = (Integer) wrap;
        }
        return num.intValue();
    }

    @Override
    public long insertAppFlow(AppFlowData appFlow) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            // Returns the id of the new row; when an exception is caught the method returns -1.
            wrap = Long.valueOf(getDatabase().insert("apm_flow", null, (ContentValues) appFlowMapper.map(appFlow)));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "insert new app flow");
        }
        Long l = wrap instanceof Result.Failure ? null : (Long) wrap;
        return (l != null ? l : -1L);
    }

    @Override
    public int getAppFlowsCount(String sessionId) {
        Integer valueOf;
        int i = 0;
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            Cursor rawQuery = getDatabase().rawQuery("SELECT COUNT(*) FROM apm_flow WHERE apm_session_id = ?", new String[]{sessionId});
            // A null cursor leaves the value null, which the end of the method turns into 0.
            if (rawQuery != null) {
                try {
                    Cursor cursor = rawQuery;
                    // COUNT(*) yields one row, but the moveToFirst guard still maps an empty
                    // cursor to 0 rather than reading past the end.
                    if (cursor.moveToFirst()) {
                        valueOf = Integer.valueOf(cursor.getInt(0));
                    } else {
                        valueOf = null;
                    }
                    Integer count = valueOf;
                    if (count != null) {
                        i = count;
                    }
                    valueOf = Integer.valueOf(i);
                } finally {
                    // Closing in finally releases the cursor even if getInt throws; the exception
                    // then reaches the outer catch.
                    rawQuery.close();
                }
            } else {
                valueOf = null;
            }
            wrap = valueOf;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "get app flows count");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public List getAppFlows(String sessionId) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            Parser parser = this.parser;
            // The LEFT JOIN gives one row per attribute, plus a single row with null key and value
            // for a flow without attributes, and ORDER BY apm_flow.id keeps each flow's rows
            // adjacent in the cursor handed to the parser.
            Cursor rawQuery = getDatabase().rawQuery("SELECT apm_flow.*, apm_flow_attribute.key, apm_flow_attribute.value FROM apm_flow LEFT JOIN apm_flow_attribute ON apm_flow_attribute.flow_id = apm_flow.id WHERE apm_flow.apm_session_id = ? ORDER BY apm_flow.id", new String[]{sessionId});
            List list;
            try {
                // The cursor is handed to the parser even when it is null; only the close in
                // finally checks for null.
                list = (List) parser.parse(rawQuery);
            } finally {
                if (rawQuery != null) {
                    rawQuery.close();
                }
            }
            wrap = list;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "retrieve app flows");
        }
        // A failed query and a null result from the parser both end up as an empty list.
        Object obj = wrap instanceof Result.Failure ? null : wrap;
        if (obj == null) {
            obj = CollectionsKt.emptyList();
        }
        return (List) obj;
    }

    @Override
    public int getAttributeCount(String name, String appLaunchId) {
        Integer valueOf;
        int i = 0;
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            Cursor rawQuery = getDatabase().rawQuery("SELECT COUNT(*) FROM apm_flow_attribute WHERE flow_id IN (SELECT id FROM apm_flow WHERE apm_flow.name = ? AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0 ORDER BY id DESC LIMIT 1)", new String[]{name, appLaunchId});
            if (rawQuery != null) {
                try {
                    Cursor cursor = rawQuery;
                    if (cursor.moveToFirst()) {
                        valueOf = Integer.valueOf(cursor.getInt(0));
                    } else {
                        valueOf = null;
                    }
                    Integer count = valueOf;
                    if (count != null) {
                        i = count;
                    }
                    valueOf = Integer.valueOf(i);
                } finally {
                    rawQuery.close();
                }
            } else {
                valueOf = null;
            }
            wrap = valueOf;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "getting attribute count");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    /**
     * Selection arguments are strings, and booleans put into ContentValues are stored by SQLite as
     * 1 and 0, so this gives the text to compare a boolean column against.
     */
    public final String toSqlBoolean(boolean z) {
        return z ? "1" : "0";
    }

    @Override
    public List getUnreadyCoreSessionIds(List coreSessionIds, String appLaunchId) {
        Object wrap;
        // The list is created before the try and returned whatever happens, so rows gathered
        // before an error are still returned, and a failure yields an empty or partial list.
        ArrayList arrayList = new ArrayList();
        try {
            Result.Companion companion = Result.Companion;
            String buildUnreadyCoreSessionQuery = buildUnreadyCoreSessionQuery(coreSessionIds);
            // Arguments: the core session ids, then the launch id and the session version
            StringArrayBuilder stringArrayBuilder = new StringArrayBuilder(3);
            stringArrayBuilder.addAll(coreSessionIds.toArray(new String[0]));
            stringArrayBuilder.add(appLaunchId);
            stringArrayBuilder.add("V3");
            // The cursor result is kept in wrap only to tell success from failure; the ids
            // themselves go into arrayList.
            wrap = queryStringsInto(arrayList, buildUnreadyCoreSessionQuery, (String[]) stringArrayBuilder.toArray(new String[stringArrayBuilder.size()]));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "get unready core session ids");
        }
        return arrayList;
    }

    /**
     * DISTINCT lists a core session once however many active flows it has. The argument array
     * binds one value per id ahead of the two trailing ? marks, so the text from joinToArgs must
     * take exactly that many arguments.
     */
    public final String buildUnreadyCoreSessionQuery(List coreSessionIds) {
        return "SELECT DISTINCT apm_session_table.core_session_id FROM apm_session_table INNER JOIN apm_flow ON apm_flow.apm_session_id = apm_session_table.session_id WHERE apm_session_table.core_session_id IN "
                + IBGDBManagerExtKt.joinToArgs(coreSessionIds)
                + " AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0 AND apm_session_table.core_session_version = ? ";
    }

    // Adds the first column of every row to the list
    public final Cursor queryStringsInto(List list, String str, String[] strArr) {
        Cursor rawQuery = getDatabase().rawQuery(str, strArr);
        // A null cursor returns at once and leaves the list untouched.
        if (rawQuery == null) {
            return null;
        }
        try {
            // moveToFirst is false for an empty result, which leaves the list unchanged.
            if (rawQuery.moveToFirst()) {
                do {
                    list.add(rawQuery.getString(0));
                } while (rawQuery.moveToNext());
            }
        } finally {
            rawQuery.close();
        }
        return rawQuery;
    }

    @Override
    public int setActiveFlowsBackgroundState(boolean isBackground, String appLaunchId) {
        Integer num;
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            SQLiteDatabaseWrapper database = getDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_background", Boolean.valueOf(isBackground));
            Unit unit = Unit.INSTANCE;
            wrap = Integer.valueOf(database.update("apm_flow", contentValues, "is_background != ? AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0", new String[]{toSqlBoolean(isBackground), appLaunchId}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "set active flows background state");
        }
        if (wrap instanceof Result.Failure) {
            num = 0;
        } else {
            num = (Integer) wrap;
        }
        return num.intValue();
    }

    @Override
    public int setActiveAppFlowsEndReason(int endReason, Boolean isBackground, String appLaunchId) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            ContentValues contentValues = new ContentValues();
            contentValues.put("end_reason", Integer.valueOf(endReason));
            // A null isBackground leaves the stored is_background column as it is.
            if (isBackground != null) {
                contentValues.put("is_background", isBackground);
            }
            wrap = Integer.valueOf(getDatabase().update("apm_flow", contentValues, "apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0", new String[]{appLaunchId}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "set active app flows end reason");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public int migrateAppFlows(String appSessionId, String appLaunchId) {
        Integer num;
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            SQLiteDatabaseWrapper database = getDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("apm_session_id", appSessionId);
            Unit unit = Unit.INSTANCE;
            wrap = Integer.valueOf(database.update("apm_flow", contentValues, "apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0", new String[]{appLaunchId}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "migrate app flows");
        }
        if (wrap instanceof Result.Failure) {
            num = null;
        } else {
            num = (Integer) wrap;
        }
        return num != null ? num.intValue() : 0;
    }

    @Override
    public int updateAppFlowAttribute(String flowName, String attrKey, String attrValue, String appLaunchId) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            ContentValues contentValues = new ContentValues();
            contentValues.put("value", attrValue);
            wrap = Integer.valueOf(getDatabase().update("apm_flow_attribute", contentValues, "flow_id IN (SELECT id FROM apm_flow WHERE apm_flow.name = ? AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0 ORDER BY id DESC LIMIT 1) AND key = ?", new String[]{flowName, appLaunchId, attrKey}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "update app flow attribute");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public long addAppFlowAttribute(String flowName, String attrKey, String attrValue, String appLaunchId) {
        Long appFlowIdByName = getAppFlowIdByName(flowName, appLaunchId);
        if (appFlowIdByName != null) {
            long longValue = appFlowIdByName.longValue();
            Long l = null;
            Object wrap;
            try {
                Result.Companion companion = Result.Companion;
                wrap = Long.valueOf(getDatabase().insert("apm_flow_attribute", null, (ContentValues) attributeMapper.map(new AppFlowAttributeArgs(longValue, attrKey, attrValue))));
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                wrap = ResultKt.createFailure(th);
            }
            Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
            if (exceptionOrNull != null) {
                reportDatabaseError(exceptionOrNull, "add app flow attribute");
            }
            // An insert failure also falls through to -1.
            if (!(wrap instanceof Result.Failure)) {
                l = (Long) wrap;
            }
            if (l != null) {
                return l.longValue();
            }
        }
        return -1L;
    }

    @Override
    public int removeAppFlowAttribute(String flowName, String key, String appLaunchId) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            wrap = Integer.valueOf(getDatabase().delete("apm_flow_attribute", "flow_id IN (SELECT id FROM apm_flow WHERE apm_flow.name = ? AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0 ORDER BY id DESC LIMIT 1) AND key = ?", new String[]{flowName, appLaunchId, key}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "remove app flow attribute");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public int endAppFlowWithDuration(String flowName, long endTimeMu, String appLaunchId) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            SQLiteDatabaseWrapper database = getDatabaseOf(this);
            ContentValues contentValues = new ContentValues();
            contentValues.put("end_time_mu", Long.valueOf(endTimeMu));
            contentValues.put("is_ended", (Boolean) true);
            Unit unit = Unit.INSTANCE;
            wrap = Integer.valueOf(database.update("apm_flow", contentValues, "apm_flow.name = ? AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0", new String[]{flowName, appLaunchId}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportErrorFor(this, exceptionOrNull, "end app flow with duration");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public int endAppFlowWithReason(String flowName, int endReason, String appLaunchId) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            SQLiteDatabaseWrapper database = getDatabaseOf(this);
            ContentValues contentValues = new ContentValues();
            contentValues.put("end_reason", Integer.valueOf(endReason));
            contentValues.put("is_ended", (Boolean) true);
            Unit unit = Unit.INSTANCE;
            wrap = Integer.valueOf(database.update("apm_flow", contentValues, "apm_flow.name = ? AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0", new String[]{flowName, appLaunchId}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportErrorFor(this, exceptionOrNull, "end app flow with reason");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public int endAbandonedActiveAppFlows(String appLaunchId, int endReason) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            SQLiteDatabaseWrapper database = getDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_ended", (Boolean) true);
            Unit unit = Unit.INSTANCE;
            wrap = Integer.valueOf(database.update("apm_flow", contentValues, "apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0 AND end_reason = ?", new String[]{appLaunchId, String.valueOf(endReason)}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "end abandoned active app flows");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public int dropDanglingFlows(String appLaunchId) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            // Deletes flows never attached to an APM session that belong to another launch or have
            // already ended. An unattached, still-active flow of the current launch is kept.
            wrap = Integer.valueOf(getDatabase().delete("apm_flow", "apm_session_id IS NULL AND (app_launch_id != ? OR is_ended == 1)", new String[]{appLaunchId}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "drop dangling flows");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public int trimNonSessionFlows(String appLaunchId, int count) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            SQLiteDatabaseWrapper database = getDatabase();
            wrap = Integer.valueOf(database.delete("apm_flow", "(apm_session_id != ? OR apm_session_id IS NULL)  AND id NOT IN (SELECT id FROM apm_flow WHERE (apm_session_id != ? OR apm_session_id IS NULL) ORDER BY id DESC LIMIT ?)", new String[]{appLaunchId, appLaunchId, String.valueOf(count)}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "trim app flows");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    @Override
    public int trimSessionFlows(String appSessionId, int count) {
        Object wrap;
        try {
            Result.Companion companion = Result.Companion;
            SQLiteDatabaseWrapper database = getDatabase();
            wrap = Integer.valueOf(database.delete("apm_flow", "apm_session_id = ? AND id NOT IN (SELECT id FROM apm_flow WHERE apm_session_id = ? ORDER BY id DESC LIMIT ?)", new String[]{appSessionId, appSessionId, String.valueOf(count)}));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "trim app flows");
        }
        Integer num = wrap instanceof Result.Failure ? null : (Integer) wrap;
        return num != null ? num.intValue() : 0;
    }

    /**
     * Returns the id of the newest active flow with this name in the launch, or null when there is
     * none, the cursor is null or the query fails.
     */
    public final Long getAppFlowIdByName(String flowName, String appLaunchId) {
        Long l = null;
        Object wrap;
        Cursor obj;
        try {
            Result.Companion companion = Result.Companion;
            Cursor rawQuery = getDatabase().rawQuery("SELECT id FROM apm_flow WHERE apm_flow.name = ? AND apm_flow.app_launch_id = ? AND apm_flow.is_ended = 0 ORDER BY id DESC LIMIT 1", new String[]{flowName, appLaunchId});
            try {
                if (rawQuery != null) {
                    Cursor cursor = rawQuery;
                    if (cursor.moveToFirst()) {
                        obj = cursor;
                    } else {
                        obj = null;
                    }
                    Cursor cursor2 = obj;
                    if (cursor2 != null) {
                        // getColumnIndexOrThrow throws if the result has no id column, and that
                        // error is caught and reported below.
                        l = Long.valueOf(cursor2.getLong(rawQuery.getColumnIndexOrThrow("id")));
                    }
                }
                wrap = l;
            } finally {
                if (rawQuery != null) {
                    rawQuery.close();
                }
            }
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            wrap = ResultKt.createFailure(th);
        }
        Throwable exceptionOrNull = wrap instanceof Result.Failure ? ((Result.Failure) wrap).exception : null;
        if (exceptionOrNull != null) {
            reportDatabaseError(exceptionOrNull, "get app flow by name");
        }
        if (wrap instanceof Result.Failure) {
            return null;
        }
        return (Long) wrap;
    }

    /**
     * Static forwarders to getDatabase and reportDatabaseError, used by the two endAppFlow
     * methods.
     */
    public static final SQLiteDatabaseWrapper getDatabaseOf(AppFlowDatabase appFlowDatabase) {
        return appFlowDatabase.getDatabase();
    }

    public static final void reportErrorFor(AppFlowDatabase appFlowDatabase, Throwable th, String str) {
        appFlowDatabase.reportDatabaseError(th, str);
    }

    /**
     * Builds one message that is both logged through logger.e and sent as a non-fatal report with
     * the error; for "clear app flows" it reads "APM app flow database error : clear app flows".
     */
    public final void reportDatabaseError(Throwable error, String extra) {
        String str;
        StringBuilder sb = new StringBuilder();
        sb.append("APM app flow database error ");
        if (extra != null) {
            str = ": " + extra;
        } else {
            str = null;
        }
        sb.append(str);
        String sb2 = sb.toString();
        logger.e(sb2, error);
        IBGDiagnostics.reportNonFatal(error, sb2);
    }

    /**
     * Has no members; the constructor taking a DefaultConstructorMarker just delegates to the
     * plain one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
