/*
 * Migrates ANRs from old session directories into saved ANR reports and returns a summary of what
 * it found. migrate pairs each directory with a start time read from its start-time file. It marks
 * directories without a start time as migrated and drops them, then sorts the rest newest first.
 * Each remaining session is checked against the info list loaded for its start, and Found results
 * become reports through createAnrIncident. A LongRef shared by the validator and
 * TimestampRecorder holds the start of the session handled just before, so each session only looks
 * at info recorded before that newer session began.
 */
package unnamed;

import kotlin.Pair;
import ai.belmetor.commons.caching.SessionCacheDirectory;
import ai.belmetor.commons.caching.SessionFileLocator;
import ai.belmetor.library.SpansCacheDirectory;
import ai.belmetor.library.model.State;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AnrMigrator implements IncidentMigrator {
   public final SessionCacheDirectory sessionCacheDirectory;
   /**
    * Supplies the info list for a session start time; validateSessionTrace searches it for the ANR
    * info.
    */
   public final SegmentSource reasonableInfoProvider;
   public final SpansCacheDirectory spansCacheDirectory;
   /**
    * Flags checked by isMigrationEnabled and isLegacyMigrationEnabled before an incident is
    * created.
    */
   public final AnrMigrationConfig featureFlags;

   public AnrMigrator(SessionCacheDirectory sessionCacheDirectory, SegmentSource reasonableInfoProvider, SpansCacheDirectory spansCacheDirectory, AnrMigrationConfig featureFlags) {
      super();
      this.sessionCacheDirectory = sessionCacheDirectory;
      this.reasonableInfoProvider = reasonableInfoProvider;
      this.spansCacheDirectory = spansCacheDirectory;
      this.featureFlags = featureFlags;
   }

   @Override
   public MigrationSummary migrate(Context context) {
      // Read outside the try, so an exception here escapes migrate instead of producing the
      // fallback summary; the same Iterable is walked again for session names on both the success
      // and failure paths.
      Iterable oldSessionsDirectories = this.sessionCacheDirectory.getOldSessionsDirectories();
      Object result;
      try {
         // Upper bound on info timestamps for the session being validated: Long.MAX_VALUE for the
         // first, newest session, then overwritten by TimestampRecorder with each validated
         // session's start.
         LongRef maxStartTime = new LongRef();
         maxStartTime.element = Long.MAX_VALUE;
         // Collects incident timestamps through StartTimeCollector and becomes the summary's third
         // list.
         ArrayList starts = new ArrayList<>();

         // Reads maxStartTime.element when invoked, not when built, so it sees the value left by
         // the latest TimestampRecorder call.
         final class SessionValidator extends Lambda implements Function1 {
            public SessionValidator() {
               super(1);
            }

            public final MigrationResult validate(Pair session) {
               return AnrMigrator.this.validateSessionTrace(context, session, maxStartTime.element);
            }

            @Override
            public Object invoke(Object o) {
               return validate((Pair) o);
            }
         }

         final class IncidentCreator extends Lambda implements Function1 {
            public IncidentCreator() {
               super(1);
            }

            public final AnrReport create(MigrationResult.Found found) {
               return AnrMigrator.this.createAnrIncident(context, found);
            }

            @Override
            public Object invoke(Object o) {
               return create((MigrationResult.Found) o);
            }
         }

         // Order matters: markAsMigratedIfNoStartTime must see each pair before NoStartTimeFilter
         // drops timeless ones, the comparator sorts the rest newest first, and TimestampRecorder
         // runs after each validation so the next, older session is bounded by this one's start.
         // Only Found results reach createAnrIncident, and mapNotNull drops its null returns.
         List incidents = FlowUtils.toList(
            FlowUtils.mapNotNull(
               TypeFilters.filterByType(
                  FlowUtils.onEach(
                     FlowUtils.onEach(
                        FlowUtils.map(
                           FlowUtils.onEach(
                              FlowUtils.sortedWith(
                                 FlowUtils.filterNot(
                                    FlowUtils.onEach(
                                       FlowUtils.map(
                                          CollectionsKt.asSequence(oldSessionsDirectories),
                                          new DirAndStartTimeMapper(this)
                                       ),
                                       new MarkMigratedAction(this)
                                    ),
                                    NoStartTimeFilter.INSTANCE
                                 ),
                                 new SessionStartTimeComparator()
                              ),
                              SessionProcessingLogger.INSTANCE
                           ),
                           new SessionValidator()
                        ),
                        new TimestampRecorder(maxStartTime)
                     ),
                     new StartTimeCollector(starts)
                  ),
                  MigrationResult.Found.class
               ),
               new IncidentCreator()
            )
         );
         // Names of every old session directory, including those dropped for lacking a start time.
         ArrayList sessionNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(oldSessionsDirectories, 10));
         for (File file : (Iterable<File>) oldSessionsDirectories) {
            sessionNames.add(file.getName());
         }

         result = Result2.of(new MigrationSummary(incidents, sessionNames, starts));
      } catch (Throwable e) {
         // Any throwable from the pipeline becomes a failure result, handled below.
         result = Result2.of(ResultFailure.createFailure(e));
      }

      // Fallback summary for a failed result: no incidents and no starts, but still every session
      // name.
      List emptyIncidents = CollectionsKt.emptyList();
      ArrayList sessionNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(oldSessionsDirectories, 10));
      for (File file : (Iterable<File>) oldSessionsDirectories) {
         sessionNames.add(file.getName());
      }
      List emptyStarts = CollectionsKt.emptyList();
      return (MigrationSummary)Logger2.getOrReport(
         result, new MigrationSummary(emptyIncidents, sessionNames, emptyStarts), "Failed to migrate Background ANRs", false
      );
   }

   /**
    * Pairs a session directory with the start time in its start-time file name, which is the text
    * before "-sst" parsed as a long. The second element is null when there is no such file, when
    * the prefix is not a number, or when anything throws, so callers must treat a null start time
    * as unknown.
    */
   public final Pair toDirAndStartTime(File sessionDir) {
      Object result;
      try {
         File startTimeFile = SessionFileLocator.Companion.findStartTimeFile(sessionDir);
         String name;
         String prefix;
         Long startTime;
         // Example: a file named "12345-sst" gives prefix "12345" and start time 12345, while
         // "abc-sst" gives null from toLongOrNull.
         if (startTimeFile != null && (name = startTimeFile.getName()) != null && (prefix = StringIndexUtils.substringBefore(name, "-sst")) != null) {
            startTime = IntParser.toLongOrNull(prefix);
         } else {
            startTime = null;
         }
         result = Result2.of(Tuples.to(sessionDir, startTime));
      } catch (Throwable e) {
         result = Result2.of(ResultFailure.createFailure(e));
      }
      return (Pair)Logger2.getOrReportDefault(result, Tuples.to(sessionDir, null), "ANRs-V2 -> Couldn't extract session start time", false, 4, null);
   }

   /**
    * Builds, saves and returns an AnrReport for a Found session, or returns null. It needs a
    * validated trace file in the session directory and the flag that matches the session kind. It
    * reads the session State, scopes it, resolves a repro file from the spans cache and parses the
    * trace into a report. Any exception is reported and yields null.
    */
   public final AnrReport createAnrIncident(Context context, MigrationResult.Found found) {
      File sessionDir = found.getSessionDir();
      // isPossiblyHang is true when the info was not a confirmed ANR, and it decides which flag
      // gates migration.
      boolean isLegacy = found.isPossiblyHang();
      Object traceResult;
      try {
         traceResult = Result2.of(TraceFiles.Companion.findValidatedTraceFile(sessionDir));
      } catch (Throwable e) {
         traceResult = Result2.of(ResultFailure.createFailure(e));
      }

      File anrsFile = (File)Logger2.getOrReportDefault(traceResult, null, "ANRs-V2 -> Error while searching for validated trace file", false, 4, null);
      AnrReport incident = null;
      if (anrsFile == null) {
         return null;
      }
      // Possibly-hang sessions need featureFlags.isEnabled() and confirmed ones need
      // isLegacyEnabled(); otherwise nothing is created and the trace file keeps its name.
      if (!this.isMigrationEnabled(isLegacy) && !this.isLegacyMigrationEnabled(isLegacy)) {
         return null;
      }

      Object incidentResult;
      try {
         State state = SessionStateReader.Companion.readState(sessionDir);
         ReproStateHelper.normalize(state);
         ReproStateHelper.setScope(state, 16);
         // State may be null, and then no repro file is resolved; normalize and setScope are still
         // called with it.
         File reproFile = state != null ? ReproStateHelper.resolveReproFile(state, this.spansCacheDirectory, 16) : null;
         AnrSessionSnapshot snapshot = new AnrSessionSnapshot(
            Objects.requireNonNull(sessionDir.getName()), found.getMessage(), reproFile, isLegacy
         );
         AnrReport created = new AnrReport.Factory().fromStream(
            context, new FileInputStream(anrsFile), state, ((ReportMetadata.Companion) null).create(null, 1, null), snapshot
         );
         // Only a non-null report gets type 1, version "v2" and a save, and only then is its trace
         // renamed to "trace-mig.txt"; a null report leaves the trace file name unchanged.
         if (created != null) {
            created.setReportType(1);
            JsonFiles.rename(anrsFile, "trace-mig.txt");
            created.setTraceVersion("v2");
            IncidentStore.save(created);
            Logger2.debug("ANRs-V2 -> Session " + sessionDir.getName() + " migrated");
            incident = created;
         }

         incidentResult = Result2.of(incident);
      } catch (Throwable e) {
         incidentResult = Result2.of(ResultFailure.createFailure(e));
      }

      // On failure the trace is still renamed to "trace-mig.txt", the same name used for migrated
      // sessions.
      if (Result2.exceptionOrNull(incidentResult) != null) {
         JsonFiles.rename(anrsFile, "trace-mig.txt");
      }

      return (AnrReport)Logger2.getOrReportDefault(incidentResult, null, "ANRs-V2 -> Error while creating Anr incident.", false, 4, null);
   }

   /**
    * Turns a session pair and its ANR info into a Found result carrying the directory, the start
    * time, whether it is only a possible hang, the info message and the incident timestamp. The
    * start time must be non-null, and a null one goes to Requirements.fail.
    */
   public final MigrationResult.Found toIncidentRecord(Pair session, SessionInfo anrInfo, Long migratedTrace) {
      File sessionDir = (File)session.getFirst();
      Object startTime = session.getSecond();
      if (startTime != null) {
         long sessionStart = ((Number)startTime).longValue();
         boolean isPossiblyHang = !SessionInfoUtils.isConfirmedAnr(anrInfo);
         String message = anrInfo.getMessage();
         return new MigrationResult.Found(sessionDir, sessionStart, isPossiblyHang, message, migratedTrace);
      }
      Requirements.fail("Required value was null.");
      return null;
   }

   /**
    * Decides whether a session holds an ANR. It finds the session's baseline trace file, loads the
    * info list for the session start and takes the latest info older than
    * previousSessionStartTime; that info must be eligible and its trace must copy into the
    * baseline file. On success the file is renamed "trace-vld.txt" and Found is returned;
    * otherwise it is renamed "trace-mig.txt" and Skipped is returned. Failures are reported and
    * also give Skipped.
    */
   public final MigrationResult validateSessionTrace(Context context, Pair migratableSession, long previousSessionStartTime) {
      File sessionDir = (File)migratableSession.component1();
      Long sessionStartTime = (Long)migratableSession.component2();
      Object baselineResult;
      try {
         baselineResult = Result2.of(TraceFiles.Companion.findBaselineFile(sessionDir));
      } catch (Throwable e) {
         baselineResult = Result2.of(ResultFailure.createFailure(e));
      }

      File anrsFile = (File)Logger2.getOrReportDefault(baselineResult, null, "ANRs-V2 -> Error while searching for baseline file", false, 4, null);
      // With no baseline file there is nothing to validate, so Skipped carries the start time and
      // no incident time, and nothing is renamed.
      if (anrsFile == null) {
         if (sessionStartTime != null) {
            return new MigrationResult.Skipped(sessionStartTime.longValue(), null);
         }
         Requirements.fail("Required value was null.");
         return null;
      }

      Long incidentTime = null;
      Object validation;
      try {
         // Thrown inside the try so a null start time is reported as a validation failure, though
         // the final return below still requires the start time.
         if (sessionStartTime == null) {
            throw new IllegalArgumentException("Required value was null.");
         }
         List infos = this.reasonableInfoProvider.load(context, sessionStartTime.longValue()).getInfoList();
         Logger2.debug("ANRs-V2 -> Reasonable Info for session " + sessionDir.getName() + " " + infos);
         // Latest info recorded before the previously processed (newer) session started.
         ListIterator iterator = infos.listIterator(infos.size());
         Object candidate;
         // Walks backward from the end. Example with info timestamps 100, 200, 300 and a bound of
         // 250: 300 is not below 250 and is passed over, 200 is below it, so the candidate is 200;
         // with a bound of 50 the loop runs out and the candidate is null.
         do {
            if (!iterator.hasPrevious()) {
               candidate = null;
               break;
            }
            candidate = iterator.previous();
         } while (((SessionInfo)candidate).getTimestamp() >= previousSessionStartTime);

         SessionInfo prominentInfo = (SessionInfo)candidate;
         Logger2.debug("ANRs-V2 -> Prominent info for session " + sessionDir.getName() + " " + prominentInfo);
         SessionInfo anrInfo = prominentInfo;
         // An ineligible info is discarded first, and then an info whose trace cannot be copied
         // over the baseline file; copyTraceTo runs only for eligible infos.
         if (anrInfo != null && !SessionInfoUtils.isEligible(anrInfo)) {
            anrInfo = null;
         }
         if (anrInfo != null && !this.copyTraceTo(anrsFile, anrInfo)) {
            anrInfo = null;
         }

         MigrationResult outcome = null;
         if (anrInfo != null) {
            // Kept outside the try's result so the fallback Skipped below can still carry it if a
            // later step throws.
            incidentTime = anrInfo.getTimestamp();
            Logger2.debug("ANRs-V2 -> An incident detected for session " + sessionDir.getName());
            // Renamed before the Found record is built, so a validated session's trace is already
            // named "trace-vld.txt" when createAnrIncident searches for a validated trace file.
            JsonFiles.rename(anrsFile, "trace-vld.txt");
            outcome = this.toIncidentRecord(migratableSession, anrInfo, incidentTime);
         }

         // Reached only when no info survived, so incidentTime is still null here.
         if (outcome == null) {
            Logger2.debug("ANRs-V2 -> No incidents detected for session " + sessionDir.getName());
            JsonFiles.rename(anrsFile, "trace-mig.txt");
            outcome = new MigrationResult.Skipped(sessionStartTime, incidentTime);
         }

         validation = Result2.of(outcome);
      } catch (Throwable e) {
         validation = Result2.of(ResultFailure.createFailure(e));
      }

      // A failed validation is logged; the baseline is then renamed to "trace-mig.txt" and a
      // Skipped is returned with whatever incidentTime had been set.
      Object checked = Logger2.reportFailure(validation, "ANRs-V2 -> Couldn't validate session", false, 2, null);
      if (Result2.exceptionOrNull(checked) != null) {
         JsonFiles.rename(anrsFile, "trace-mig.txt");
      }

      if (sessionStartTime != null) {
         MigrationResult.Skipped fallback = new MigrationResult.Skipped(sessionStartTime.longValue(), incidentTime);
         return (MigrationResult)(Result2.isFailure(checked) ? fallback : checked);
      }
      Requirements.fail("Required value was null.");
      return null;
   }

   /**
    * For a pair whose start time is null, renames its baseline trace, if there is one, to
    * "trace-mig.txt" and logs the session as migrated; pairs with a start time return at once.
    * Failures are caught and passed to reportFailure.
    */
   public final void markAsMigratedIfNoStartTime(Pair session) {
      Object result;
      try {
         File sessionDir = (File)session.component1();
         if (session.component2() != null) {
            return;
         }

         File anrsFile = TraceFiles.Companion.findBaselineFile(sessionDir);
         if (anrsFile != null) {
            JsonFiles.rename(anrsFile, "trace-mig.txt");
         }

         Logger2.debug("ANRs-V2 -> Session " + sessionDir.getName() + " marked as migrated (no start time available)");
         result = Result2.of(Unit.INSTANCE);
      } catch (Throwable e) {
         result = Result2.of(ResultFailure.createFailure(e));
      }

      Logger2.reportFailure(result, "ANRs-V2 -> Couldn't mark timeless session as migrated", false, 2, null);
   }

   /**
    * Streams the info's trace into the given file through TraceFileCopier, overwriting it; the
    * boolean from readTrace decides whether the info is kept.
    */
   public final boolean copyTraceTo(File source, SessionInfo anrInfo) {
      return SessionInfoUtils.readTrace(anrInfo, new TraceFileCopier(source));
   }

   /**
    * True only for possibly-hang sessions (isLegacy true) with isEnabled set.
    */
   public final boolean isMigrationEnabled(boolean isLegacy) {
      return isLegacy && this.featureFlags.isEnabled();
   }

   /**
    * True only for confirmed sessions (isLegacy false) with isLegacyEnabled set.
    */
   public final boolean isLegacyMigrationEnabled(boolean isLegacy) {
      return !isLegacy && this.featureFlags.isLegacyEnabled();
   }
}
