/*
 * Immutable session record that implements Session; every field is final, so each change produces
 * a new object. fromSession builds a new running session from in-memory data plus a readiness
 * provider, and fromRow rebuilds one from stored columns. toOffline, withSrEnabled and
 * withStartTime each return a copy through copy$default, whose mask keeps the current value for
 * every set bit. toOffline is the closing step: it refreshes user, app and usage data from the
 * provider, measures the duration up to the event, resolves the rating-dialog value and marks the
 * copy OFFLINE. toMap then flattens the session and its nested parts into one map of short keys.
 */
package ai.belmetor.library.model.v3Session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import ai.belmetor.library.sessionV3.providers.SessionDataReadinessProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IBGSession implements Session {

    /**
     * Single shared holder of the fromSession factory, which is how new sessions are created from
     * in-memory data.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Becomes -1 when a session is built by fromSession, because its mask sets the lowest bit;
     * toOffline and both with-methods keep the current value.
     */
    private final long serial;

    @NonNull
    private final String id;

    /**
     * Held as a signed int but written unsigned: toMap widens it with a 32-bit mask and toString
     * prints it unsigned, so an int of -2 is shown as 4294967294.
     */
    private final int randomId;

    @NonNull
    private final SessionUserData userData;

    @NonNull
    private final SessionAppData appData;

    @NonNull
    private final StitchingState stitchingState;

    private final boolean v2SessionSent;

    @NonNull
    private final StartTime startTime;

    @Nullable
    private final SessionProductionUsage productionUsage;

    /**
     * Zero for a session from fromSession; toOffline sets it to the event timestamp minus the
     * active start time, both in microseconds.
     */
    private final long durationInMicro;

    /**
     * RUNNING for a session from fromSession and OFFLINE after toOffline; withSrEnabled and
     * withStartTime keep the current value.
     */
    @NonNull
    private final SyncStatus syncStatus;

    /**
     * fromSession forces this to false for a background start time; withSrEnabled and
     * withStartTime replace it, and toOffline keeps it.
     */
    private final boolean srEnabled;

    /**
     * Every derivation path here keeps or starts this at false, so only fromRow or a direct copy
     * call can give it another value.
     */
    private final boolean srEvaluated;

    /**
     * Null for a session from fromSession; toOffline replaces it with the result of generateId,
     * and toMap leaves out the "rp" key while it is null.
     */
    @Nullable
    private final String ratingDialogDetection;

    /**
     * Stores the arguments with no checks; every creation path in this class, including copy and
     * fromRow, ends here.
     */
    private IBGSession(
            long serial,
            @NonNull String id,
            int randomId,
            @NonNull SessionUserData userData,
            @NonNull SessionAppData appData,
            @NonNull StitchingState stitchingState,
            boolean v2SessionSent,
            @NonNull StartTime startTime,
            @Nullable SessionProductionUsage productionUsage,
            long durationInMicro,
            @NonNull SyncStatus syncStatus,
            boolean srEnabled,
            boolean srEvaluated,
            @Nullable String ratingDialogDetection
    ) {
        this.serial = serial;
        this.id = id;
        this.randomId = randomId;
        this.userData = userData;
        this.appData = appData;
        this.stitchingState = stitchingState;
        this.v2SessionSent = v2SessionSent;
        this.startTime = startTime;
        this.productionUsage = productionUsage;
        this.durationInMicro = durationInMicro;
        this.syncStatus = syncStatus;
        this.srEnabled = srEnabled;
        this.srEvaluated = srEvaluated;
        this.ratingDialogDetection = ratingDialogDetection;
    }

    // $FF: synthetic method
    public IBGSession(
            long serial,
            String id,
            int randomId,
            SessionUserData userData,
            SessionAppData appData,
            StitchingState stitchingState,
            boolean v2SessionSent,
            StartTime startTime,
            SessionProductionUsage productionUsage,
            long durationInMicro,
            SyncStatus syncStatus,
            boolean srEnabled,
            boolean srEvaluated,
            String ratingDialogDetection,
            DefaultConstructorMarker marker
    ) {
        // Forwards all fourteen values unchanged; copy reaches the private constructor through
        // this overload by passing null as the marker.
        this(serial, id, randomId, userData, appData, stitchingState, v2SessionSent, startTime,
                productionUsage, durationInMicro, syncStatus, srEnabled, srEvaluated, ratingDialogDetection);
    }

    // $FF: synthetic method
    public IBGSession(
            long serial,
            String id,
            int randomId,
            SessionUserData userData,
            SessionAppData appData,
            StitchingState stitchingState,
            boolean v2SessionSent,
            StartTime startTime,
            SessionProductionUsage productionUsage,
            long durationInMicro,
            SyncStatus syncStatus,
            boolean srEnabled,
            boolean srEvaluated,
            String ratingDialogDetection,
            int mask,
            DefaultConstructorMarker marker
    ) {
        // Only four bits are honoured here, each replacing the passed value with a default.
        // fromSession passes 9729, which is 0x2000 | 0x400 | 0x200 | 0x1, so its 0L serial becomes
        // -1, the duration becomes 0, the status becomes RUNNING and the rating-dialog value
        // becomes null.
        this((mask & 1) != 0 ? -1L : serial, id, randomId, userData, appData, stitchingState,
                v2SessionSent, startTime, productionUsage, (mask & 0x200) != 0 ? 0L : durationInMicro,
                (mask & 0x400) != 0 ? SyncStatus.RUNNING : syncStatus, srEnabled, srEvaluated,
                (mask & 0x2000) != 0 ? null : ratingDialogDetection, null);
    }

    public long getDurationInMicro() {
        return durationInMicro;
    }

    @NonNull
    public SessionAppData getAppData() {
        return appData;
    }

    // $FF: synthetic method
    public static IBGSession toOffline$default(IBGSession session, SessionEvent event,
            SessionDataReadinessProvider sessionDataReadinessProvider, int mask, Object marker) {
        // Bit 2 marks the provider as not given, in which case the session state provider from
        // SessionServiceLocator is used; the event is always passed through.
        return session.toOffline(event,
                (mask & 2) != 0 ? SessionServiceLocator.getSessionStateProvider() : sessionDataReadinessProvider);
    }

    /**
     * Returns a closed copy of this session; the receiver itself is left as it was.
     */
    public IBGSession toOffline(SessionEvent event, SessionDataReadinessProvider sessionDataReadinessProvider) {
        // Read before the copy so the new session records whether the provider reports the
        // older-format session as already sent at the moment of closing.
        final boolean v2SessionSent = sessionDataReadinessProvider.isV2SessionSent();
        final long duration = calculateDuration(event);
        // Mask 6311 is 0x1000 | 0x800 | 0x80 | 0x20 | 0x4 | 0x2 | 0x1. It keeps serial, id,
        // randomId, stitchingState, startTime, srEnabled and srEvaluated, so the 0, null and false
        // placeholders for those are ignored. It replaces userData, appData, v2SessionSent,
        // productionUsage, durationInMicro, syncStatus and ratingDialogDetection.
        return copy$default(this, 0L, null, 0, SessionUserData.Companion.fromProvider(sessionDataReadinessProvider),
                SessionAppData.Companion.create(sessionDataReadinessProvider), null, v2SessionSent,
                null, SessionProductionUsage.Companion.create(sessionDataReadinessProvider), duration, SyncStatus.OFFLINE,
                false, false, generateId(event), 6311, null);
    }

    /**
     * Hands the event time and the current value to the rating mode controller and returns
     * whatever it decides.
     */
    private String recordRatingDialog(SessionEvent event, String current) {
        // Converts microseconds to milliseconds by integer division, so 1,500,999 micros becomes
        // 1500 ms.
        long start = event.getTimestampMicros() / 1000L;
        return SessionServiceLocator.getRatingModeController().applyRatingMode(start, current);
    }

    /**
     * Picks the rating-dialog value that toOffline stores.
     */
    private String generateId(SessionEvent event) {
        // A session ended by a crash keeps its current value
        if (event instanceof SessionEvent.End && ((SessionEvent.End) event).isCrashed()) {
            return ratingDialogDetection;
        }
        // Every other event, including a non-crash End, Stop or Start, goes through the rating
        // mode controller.
        return recordRatingDialog(event, ratingDialogDetection);
    }

    public IBGSession withSrEnabled(boolean isSrEnabled) {
        // Mask 14335 is 0x37FF, every bit except 0x800, so only srEnabled is replaced and all
        // other arguments are placeholders.
        return copy$default(this, 0L, null, 0, null, null, null, false, null, null, 0L, null,
                isSrEnabled, false, null, 14335, null);
    }

    // $FF: synthetic method
    public static IBGSession withStartTime$default(IBGSession session, StartTime newStartTime,
            SessionDataReadinessProvider sessionDataReadinessProvider, int mask, Object marker) {
        // Bit 2 substitutes the session state provider from SessionServiceLocator when no provider
        // was passed.
        return session.withStartTime(newStartTime,
                (mask & 2) != 0 ? SessionServiceLocator.getSessionStateProvider() : sessionDataReadinessProvider);
    }

    public IBGSession withStartTime(
            StartTime newStartTime,
            SessionDataReadinessProvider sessionDataReadinessProvider) {
        // The replay flag is read from SessionServiceLocator at call time. Unlike fromSession,
        // this path does not force it to false for a background start.
        final boolean isSrEnabled = SessionServiceLocator.INSTANCE.isSessionReplayEnabled();
        // Mask 14175 leaves bits 0x20, 0x80 and 0x800 clear, so exactly stitchingState, startTime
        // and srEnabled are replaced. The stitching state is recomputed by the provider for the
        // new start time, so the two stay consistent.
        return copy$default(this, 0L, null, 0, null, null,
                sessionDataReadinessProvider.getStitchingState(newStartTime), false, newStartTime, null, 0L, null,
                isSrEnabled, false, null, 14175, null);
    }

    private long calculateDuration(SessionEvent event) {
        final long endTime = event.getTimestampMicros();
        // Example: an active start of 2,000,000 micros and an event stamped 5,250,000 micros give
        // 3,250,000 micros.
        return endTime - startTime.getActiveMicroStartTime();
    }

    // $FF: synthetic method
    // Each set bit in mask keeps the session's current value for that parameter.
    public static IBGSession copy$default(
            IBGSession session,
            long serial,
            String id,
            int randomId,
            SessionUserData userData,
            SessionAppData appData,
            StitchingState stitchingState,
            boolean v2SessionSent,
            StartTime startTime,
            SessionProductionUsage productionUsage,
            long durationInMicro,
            SyncStatus syncStatus,
            boolean srEnabled,
            boolean srEvaluated,
            String ratingDialogDetection,
            int mask,
            Object marker
    ) {
        // Bits follow the parameter order, from 0x1 for serial to 0x2000 for
        // ratingDialogDetection. With mask 0 every passed value is used, and with 0x3FFF the
        // result equals the source.
        return session.copy(
                (mask & 1) != 0 ? session.serial : serial,
                (mask & 2) != 0 ? session.id : id,
                (mask & 4) != 0 ? session.randomId : randomId,
                (mask & 8) != 0 ? session.userData : userData,
                (mask & 0x10) != 0 ? session.appData : appData,
                (mask & 0x20) != 0 ? session.stitchingState : stitchingState,
                (mask & 0x40) != 0 ? session.v2SessionSent : v2SessionSent,
                (mask & 0x80) != 0 ? session.startTime : startTime,
                (mask & 0x100) != 0 ? session.productionUsage : productionUsage,
                (mask & 0x200) != 0 ? session.durationInMicro : durationInMicro,
                (mask & 0x400) != 0 ? session.syncStatus : syncStatus,
                (mask & 0x800) != 0 ? session.srEnabled : srEnabled,
                (mask & 0x1000) != 0 ? session.srEvaluated : srEvaluated,
                (mask & 0x2000) != 0 ? session.ratingDialogDetection : ratingDialogDetection);
    }

    @Nullable
    public String getRatingDialogDetection() {
        return ratingDialogDetection;
    }

    public String getId() {
        return id;
    }

    public int getRandomId() {
        return randomId;
    }

    public long getSerial() {
        return serial;
    }

    public boolean isSrEnabled() {
        return this.srEnabled;
    }

    public boolean isSrEvaluated() {
        return this.srEvaluated;
    }
    //region Formatting
    @NonNull
    public Map toMap(@NonNull Map map) {
        // The nested parts write first and the session's own keys are put afterwards, so a key
        // written by both ends up with the session-level value. The map is filled in place, and
        // the same instance is returned when the nested appenders return it.
        map = userData.appendToMap(map);
        map = appData.toMap(map);
        map = startTime.appendToMap(map);
        // A null usage block adds none of its keys; its return value is not needed because it
        // writes into the same map.
        if (productionUsage != null) {
            productionUsage.toMap(map);
        }
        map.put("id", id);
        map.put("s2s", v2SessionSent);
        // Background sessions get no "ss" key at all. Other sessions get true for SESSION_LEAD and
        // false for any other state.
        if (stitchingState != StitchingState.BACKGROUND_SESSION) {
            map.put("ss", stitchingState == StitchingState.SESSION_LEAD);
        }
        map.put("d", durationInMicro);
        // -1 marks a missing random id
        if (randomId != -1) {
            // Masking to a long writes the id as unsigned, so an int of -2 is sent as 4294967294
            // rather than a negative number.
            map.put("pid", randomId & 0xffffffffL);
        }
        if (ratingDialogDetection != null) {
            map.put("rp", ratingDialogDetection);
        }
        // srEvaluated is not part of the map; only the replay-enabled flag is written.
        map.put("sre", srEnabled);
        return map;
    }
    //endregion

    //region Helper
    @NonNull
    @Override
    public String toString() {
        // Prints all fourteen fields, with randomId shown unsigned to match toMap.
        return "IBGSession(serial=" +
                serial +
                ", id=" +
                id +
                ", randomID=" +
                Integer.toUnsignedString(randomId) +
                ", userData=" +
                userData +
                ", appData=" +
                appData +
                ", stitchingState=" +
                stitchingState +
                ", isV2SessionSent=" +
                v2SessionSent +
                ", startTime=" +
                startTime +
                ", productionUsage=" +
                productionUsage +
                ", durationInMicro=" +
                durationInMicro +
                ", syncStatus=" +
                syncStatus +
                ", srEnabled=" +
                srEnabled +
                ", isSrEvaluated=" +
                srEvaluated +
                ", ratingDialogDetection=" +
                ratingDialogDetection +
                ")";
    }

    public boolean isV2SessionSent() {
        return v2SessionSent;
    }

    @NonNull
    public StartTime getStartTime() {
        return startTime;
    }

    @Nullable
    public SessionProductionUsage getProductionUsage() {
        return productionUsage;
    }

    @NonNull
    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    @NonNull
    public SessionUserData getUserData() {
        return userData;
    }

    @NonNull
    public StitchingState getStitchingState() {
        return stitchingState;
    }

    @Override
    public boolean equals(Object other) {
        // Two sessions are equal only if all fourteen fields match; nullable references are
        // compared with a null-safe check.
        if (this == other) return true;
        if (!(other instanceof IBGSession)) return false;

        if (this.serial != ((IBGSession) other).serial) return false;
        if (!Intrinsics.areEqual(this.id, ((IBGSession) other).id)) return false;
        if (this.randomId != ((IBGSession) other).randomId) return false;
        if (!Intrinsics.areEqual(this.userData, ((IBGSession) other).userData)) return false;
        if (!Intrinsics.areEqual(this.appData, ((IBGSession) other).appData)) return false;
        if (this.stitchingState != ((IBGSession) other).stitchingState) return false;
        if (this.v2SessionSent != ((IBGSession) other).v2SessionSent) return false;
        if (!Intrinsics.areEqual(this.startTime, ((IBGSession) other).startTime)) return false;
        if (!Intrinsics.areEqual(this.productionUsage, ((IBGSession) other).productionUsage))
            return false;
        if (this.durationInMicro != ((IBGSession) other).durationInMicro) return false;
        if (this.syncStatus != ((IBGSession) other).syncStatus) return false;
        if (this.srEnabled != ((IBGSession) other).srEnabled) return false;
        if (this.srEvaluated != ((IBGSession) other).srEvaluated) return false;
        if (!Intrinsics.areEqual(this.ratingDialogDetection,
                ((IBGSession) other).ratingDialogDetection)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal sessions hash alike; productionUsage and
        // ratingDialogDetection contribute 0 when null.
        int result = Long.hashCode(this.serial);
        result = 31 * result + id.hashCode();
        result = 31 * result + Integer.hashCode(randomId);
        result = 31 * result + userData.hashCode();
        result = 31 * result + appData.hashCode();
        result = 31 * result + stitchingState.hashCode();
        result = 31 * result + (v2SessionSent ? 1 : 0);
        result = 31 * result + startTime.hashCode();
        result = 31 * result + (productionUsage == null ? 0 : productionUsage.hashCode());
        result = 31 * result + Long.hashCode(durationInMicro);
        result = 31 * result + syncStatus.hashCode();
        result = 31 * result + (srEnabled ? 1 : 0);
        result = 31 * result + (srEvaluated ? 1 : 0);
        result = 31 * result + (ratingDialogDetection == null ? 0 : ratingDialogDetection.hashCode());
        return result;
    }

    @NonNull
    public IBGSession copy(
            long serial,
            @NonNull String id,
            int randomId,
            @NonNull SessionUserData userData,
            @NonNull SessionAppData appData,
            @NonNull StitchingState stitchingState,
            boolean v2SessionSent,
            @NonNull StartTime startTime,
            @Nullable SessionProductionUsage productionUsage,
            long durationInMicro,
            @NonNull SyncStatus syncStatus,
            boolean srEnabled,
            boolean srEvaluated,
            @Nullable String ratingDialogDetection
    ) {
        // Replaces every field with the given values; copy$default builds on this by choosing, per
        // field, between the argument and the current value.
        return new IBGSession(
                serial,
                id,
                randomId,
                userData,
                appData,
                stitchingState,
                v2SessionSent,
                startTime,
                productionUsage,
                durationInMicro,
                syncStatus,
                srEnabled,
                srEvaluated,
                ratingDialogDetection,
                null);
    }
    //endregion

    /**
     * Rebuilds a stored session with all of its fields as read back from the cache.
     */
    @NonNull
    public static IBGSession fromRow(long serial, @NonNull String id, int randomId,
                                     @NonNull SessionUserData userData, @NonNull SessionAppData appData,
                                     @NonNull StitchingState stitchingState, boolean v2SessionSent,
                                     @NonNull StartTime startTime, @Nullable SessionProductionUsage productionUsage,
                                     long durationInMicro, @NonNull SyncStatus syncStatus, boolean srEnabled,
                                     boolean srEvaluated, @Nullable String ratingDialogDetection) {
        // Applies no defaults, unlike fromSession, so serial, duration, status and both replay
        // flags are taken exactly as stored.
        return new IBGSession(serial, id, randomId, userData, appData, stitchingState, v2SessionSent,
                startTime, productionUsage, durationInMicro, syncStatus, srEnabled, srEvaluated,
                ratingDialogDetection);
    }

    /**
     * Holds the factory for building a new IBGSession from an in-memory session.
     */
    public static final class Companion {
        private Companion() {
        }

        // $FF: synthetic method
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        // $FF: synthetic method
        public static IBGSession fromSession$default(
                Companion companion,
                IBGInMemorySession sessionDto,
                SessionDataReadinessProvider sessionDataReadinessProvider,
                boolean isSrEnabled,
                int mask,
                Object marker) {
            // Bit 2 fills the provider and bit 4 fills the replay flag, both from
            // SessionServiceLocator at call time.
            return companion.fromSession(
                    sessionDto,
                    (mask & 2) != 0 ? SessionServiceLocator.getSessionStateProvider() : sessionDataReadinessProvider,
                    (mask & 4) != 0 ? SessionServiceLocator.INSTANCE.isSessionReplayEnabled() : isSrEnabled);
        }

        /**
         * Transfers properties from an IBGInMemorySession DTO to a fully featured IBGSession object.
         *
         * @param sessionDto The IBGInMemorySession DTO containing the source session data.
         * @param sessionDataReadinessProvider The SessionDataReadinessProvider instance responsible for providing session readiness.
         * @param isSrEnabled A boolean flag indicating whether Session Replay (SR) is enabled.
         * @return A new, fully populated IBGSession object.
         */
        @NonNull
        public IBGSession fromSession(
                @NonNull IBGInMemorySession sessionDto,
                @NonNull SessionDataReadinessProvider sessionDataReadinessProvider,
                boolean isSrEnabled
        ) {
            // A background start always yields false, whatever the caller passed; a foreground
            // start takes the passed flag.
            final boolean srEnabled = !sessionDto.getStartTime().isBackground() ?
                    isSrEnabled : false;

            final String id = sessionDto.getId();
            // User, app and usage data, as well as the sent flag and the stitching state, all come
            // from the same provider at this moment.
            final SessionUserData userData = SessionUserData.Companion.fromProvider(sessionDataReadinessProvider);
            final SessionAppData appData = SessionAppData.Companion.create(sessionDataReadinessProvider);
            final boolean v2SessionSent = sessionDataReadinessProvider.isV2SessionSent();
            final StartTime startTime = sessionDto.getStartTime();
            // The stitching state is derived from the session's own start time, which is also
            // stored below.
            final StitchingState stitchingState =
                    sessionDataReadinessProvider.getStitchingState(sessionDto.getStartTime());
            final SessionProductionUsage productionUsage =
                    SessionProductionUsage.Companion.create(sessionDataReadinessProvider);
            final int randomId = sessionDto.getRandomID_pVg5ArA();

            // Mask 9729 overrides the serial with -1, the duration with 0, the status with RUNNING
            // and the rating-dialog value with null, so the 0L and null arguments in those places
            // are placeholders.
            return new IBGSession(
                    0L,
                    id,
                    randomId,
                    userData,
                    appData,
                    stitchingState,
                    v2SessionSent,
                    startTime,
                    productionUsage,
                    0L,
                    null,
                    srEnabled,
                    false,
                    null,
                    9729,
                    null);
        }
    }
}
