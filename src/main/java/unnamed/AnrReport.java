/*
 * Models an application-not-responding report and builds it through a nested factory, forwarding
 * all attachment handling to an AttachmentList delegate. Each factory path turns thread and log
 * data into two JSON strings and constructs the report. When an app state exists, it marks that
 * state foreground or background, may copy screenshots, and writes the state to an anr_state file
 * in the report's directory. Extra attachment files registered with the SDK core are then copied
 * and attached. The directory comes from the timestamp, which is final, so it is fixed before any
 * file is written.
 */
package unnamed;

import kotlin.Pair;
import ai.belmetor.library.Feature;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.storage.AttachmentsUtility;
import ai.belmetor.library.internal.storage.DiskUtils;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;
import ai.belmetor.library.internal.storage.operation.WriteStateToFileDiskOperation;
import ai.belmetor.library.logging.BelmetorLog;
import ai.belmetor.library.model.Attachment;
import ai.belmetor.library.model.State;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.ReportHelper;
import ai.belmetor.library.util.memory.MemoryUtils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public class AnrReport implements CrashReportV1, AttachmentHost {
    /**
     * Defaults to ANR; fromStream overwrites it with BG_ANR for background hangs, while fileFor
     * ignores it.
     */
    public CrashReportV1.CrashType type = CrashReportV1.CrashType.ANR;
    public State appState;
    public String threadsJson;
    public String logsJson;
    public String description;
    /**
     * Final and set in every constructor; fileFor derives the report directory from it, so the
     * state file and copied screenshots share one folder per timestamp.
     */
    public final String timestamp;
    public String title;
    /**
     * Stays "v1" unless fromStreamWithMessage sets "v2", together with synced true and
     * attemptCount 1.
     */
    public String version = "v1";
    public String userId;
    public boolean synced = false;
    public int attemptCount;
    public CrashMetadata metadata;
    /**
     * Created in the two-argument constructor, which the other two chain into, so every instance
     * has one and the attachment methods can always forward to it.
     */
    public final AttachmentHost delegate;

    public AnrReport(@NotNull String timestamp, @NotNull CrashMetadata metadata) {
        this.timestamp = timestamp;
        this.metadata = metadata;
        this.delegate = new AttachmentList();
    }

    /**
     * The report argument becomes the description; the other nullable values are stored as given.
     */
    public AnrReport(String timestamp, @Nullable String threadsJson, @Nullable String logsJson, @Nullable String report, @Nullable State appState, @NotNull CrashMetadata metadata) {
        this(timestamp, metadata);
        this.appState = appState;
        this.threadsJson = threadsJson;
        this.logsJson = logsJson;
        this.description = report;
    }

    public AnrReport(Context context, @Nullable String threadsJson, @Nullable String logsJson, @Nullable String description, CrashMetadata metadata) {
        // The timestamp is the current wall-clock milliseconds as a decimal string, and the app
        // state is captured from the context at construction time.
        this(String.valueOf(System.currentTimeMillis()), threadsJson, logsJson, description, State.getState(context), metadata);
    }

    @Override
    public void setAttachments(List<? extends Attachment> value) {
        delegate.setAttachments(value);
    }

    @Override
    public void addAttachment(Uri attachmentUri, Attachment.Type type, boolean isEncrypted) {
        delegate.addAttachment(attachmentUri, type, isEncrypted);
    }

    @Override
    public List<Attachment> getAttachments() {
        return delegate.getAttachments();
    }

    /**
     * Three creation paths share the helpers below; collectUserData and writeState dereference the
     * app state without a check, so callers only run them inside a non-null test.
     */
    public static class AnrReportFactory {

        @NotNull
        public AnrReport fromStream(@NonNull Context context, @NonNull InputStream inputStream, @Nullable State currentState, @NonNull CrashMetadata crashMetadata, @NonNull AnrInfo anrModel) throws JSONException {

            String errorMessage;
            CrashReportV1.CrashType crashType;


            // Example: a background hang always gets the fixed background message, even if the
            // model carries its own; a foreground hang whose message is null or only spaces falls
            // back to the 5000 ms text.
            if (anrModel.isBackground()) {
                errorMessage = "An ANR is detected while the app is in the background.";
            } else {
                errorMessage = anrModel.getMessage();
                if (errorMessage == null || errorMessage.trim().isEmpty()) {
                    errorMessage = "ANRError: Application Not Responding for at least 5000 ms.";
                }
            }

            crashType = anrModel.isBackground() ? CrashReportV1.CrashType.BG_ANR : CrashReportV1.CrashType.ANR;


            // The parser gets the default text plus the chosen message; the pair's first element
            // becomes threadsJson and its second logsJson, via toString.
            Pair fileJsonPair = new AnrLogParser().parse(inputStream,
                    "ANRError: Application Not Responding for at least 5000 ms.",
                    errorMessage);

            // Building the new ANR report
            AnrReport report = new AnrReport(
                    String.valueOf(System.currentTimeMillis()),
                    fileJsonPair.getFirst().toString(),
                    fileJsonPair.getSecond().toString(),
                    errorMessage,
                    currentState,
                    crashMetadata
            );

            // add user Id to the report
            report.userId = anrModel.getUserId();
            // Set after construction because the constructors leave the default ANR type.
            report.type = crashType;

            // With no current state, the status, screenshots and state file are all skipped, but
            // extra attachments are still added below.
            if (report.appState != null) {
                if (crashType == CrashReportV1.CrashType.BG_ANR) {
                    report.appState.setAppStatusToBackground();
                } else {
                    report.appState.setAppStatusToForeground();
                }

                // A null screenshots directory from the model makes this step a no-op.
                addScreenshot(report, context, anrModel.getScreenshotsDirectory());
                writeState(context, report.appState, report.fileFor(context));
            }
            // Adding the attachments
            addExtraAttachments(context, report);

            return report;
        }


        /**
         * Unlike fromStream, the parser always receives the default text for both arguments, and
         * the state is always marked foreground. errorMessage only feeds the description, which
         * defaults to the 5000 ms text when errorMessage is null.
         */
        @NotNull
        public AnrReport fromStreamWithMessage(@NotNull Context context,
                                               @NotNull InputStream logsInputStream,
                                               @Nullable State currentState,
                                               @NotNull CrashMetadata crashMetadata,
                                               @Nullable String errorMessage) throws JSONException {

            // Parsing the logs, threads file and get their JSONs
            Pair fileJsonPair = new AnrLogParser().parse(
                    logsInputStream,
                    "ANRError: Application Not Responding for at least 5000 ms.",
                    "ANRError: Application Not Responding for at least 5000 ms.");


            // Building the new ANR report
            AnrReport report = new AnrReport(
                    String.valueOf(System.currentTimeMillis()),
                    fileJsonPair.getFirst().toString(),
                    fileJsonPair.getSecond().toString(),
                    errorMessage != null ? errorMessage : "ANRError: Application Not Responding for at least 5000 ms.",
                    currentState,
                    crashMetadata
            );

            if (report.appState != null) {
                // set current app status
                report.appState.setAppStatusToForeground();
                // write state to file
                writeState(context, report.appState, report.fileFor(context));
            }

            // Adding the attachments
            addExtraAttachments(context, report);

            //update version , syncing and attemptCount
            report.setVersion("v2");
            report.setSynced(true);
            report.setAttemptCount(1);
            return report;

        }


        /**
         * Logs and returns null when the SDK has no application context; otherwise the timestamp
         * and state come from the Context constructor.
         */
        @Nullable
        public AnrReport createNew(@NotNull String threadsJSON, @NotNull String description, @NotNull CrashMetadata crashMetadata) {
            Context context = Belmetor.getApplicationContext();
            if (context == null) {
                BelmetorSDKLogger.e("BELMETOR-CR", "Couldn't create a new instance of ANR due to a null context.");
                return null;
            }

            // Snapshots the current thread scope with an error origin built from the default ANR
            // text and the caller's threads JSON, instead of parsing a stream.
            ThreadsSnapshot logs = new ThreadsSnapshot(ThreadsSnapshot.Scope.Current.INSTANCE,
                    new ThreadsSnapshot.Origin.Error("ANRError: Application Not Responding for at least 5000 ms.", threadsJSON));

            AnrReport report = new AnrReport(
                    context,
                    logs.getThreadsJson().toString(),
                    logs.getLogsJson().toString(),
                    description,
                    crashMetadata
            );

            // Order matters: status, user data and listener updates change the state before
            // writeState serializes it with toJson, so anything set after writeState is missing
            // from the file.
            if (report.appState != null) {
                report.appState.setAppStatusToForeground();
                collectUserData(report);
                addReproScreenshots(report, context);
                // Updating report with user info and extended data
                updateReport(report.appState);
                writeState(context, report.appState, report.fileFor(context));
            }

            addExtraAttachments(context, report);

            return report;
        }


        /**
         * User events are added only when a context exists, memory is not low and the feature is
         * enabled, and JSON errors there are logged and skipped. User attributes and screenshot
         * analytics are always set, and visual user steps only when repro steps are enabled.
         */
        public final void collectUserData(@NonNull AnrReport report) {
            Context context = Belmetor.getApplicationContext();
            if (context != null && !MemoryUtils.isLowMemory(context)) {
                if (InstabugCore.getFeatureState("USER_EVENTS") == Feature.State.ENABLED) {
                    try {
                        report.appState.updateUserEvents();
                    } catch (JSONException e) {
                        BelmetorSDKLogger.e("BELMETOR-CR", "Got error while parsing user events logs", e);
                    }
                }
            }

            // A registered report-created listener suppresses tags, user data and SDK logs alike,
            // even when their features are enabled.
            if (SettingsManager.getInstance().getOnReportCreatedListener() == null) {
                //add tags and user Data only if no report-created listener is set.
                report.appState.setTags(InstabugCore.getTagsAsString());

                if (InstabugCore.getFeatureState("USER_DATA") == Feature.State.ENABLED) {
                    report.appState.setUserData(InstabugCore.getUserData());
                }

                if (InstabugCore.getFeatureState("INSTABUG_LOGS") == Feature.State.ENABLED) {
                    report.appState.setInstabugLog(BelmetorLog.getLogs());
                }
            }

            // user attributes
            report.appState.setUserAttributes(UserAttributesDbHelper.getSDKUserAttributes());

            // user steps
            if (CrashServiceLocator.getReproConfigurations().isReproStepsEnabled()) {
                report.appState.updateVisualUserSteps();
            }

            // update screen data
            ReproStateHelper.updateScreenShotAnalytics(report.appState);
        }

        /**
         * No-op when repro screenshots are disabled; otherwise hands the proxy's current span
         * directory to addScreenshot, which tolerates null.
         */
        public final void addReproScreenshots(@NonNull AnrReport report, Context context) {
            if (!CrashServiceLocator.getReproConfigurations().isReproScreenshotsEnabled()) {
                return;
            }

            File reproSpanDirectory = (File) CrashServiceLocator.getReproScreenshotsProxy().getCurrentSpanDirectory();

            addScreenshot(report, context, reproSpanDirectory);

        }

        /**
         * Copies the span's screenshots into the report directory; the returned pair holds the
         * attachment path string and its encryption flag, and a null path attaches nothing.
         */
        public final void addScreenshot(@NonNull AnrReport report, Context context, @Nullable File spanDirectory) {
            if (spanDirectory != null) {
                Pair filePair = CrashFileHelper.copyReproScreenshots(context, report.getTimestamp(), report.fileFor(context), spanDirectory);

                if (filePair.getFirst() != null) {
                    report.addAttachment(Uri.parse((String) filePair.getFirst()), Attachment.Type.VISUAL_USER_STEPS, (Boolean) filePair.getSecond());
                }
            }

        }

        /**
         * Hands the state, and the report object ReportHelper derives from the core's
         * report-created listener, to ReportHelper.update.
         */
        public final void updateReport(@NonNull State state) {
            ReportHelper.update(state, ReportHelper.getReport(InstabugCore.getOnReportCreatedListener()));
        }

        /**
         * Returns early on a null or empty map. Each URI and its string value are copied to a new
         * attachment URI; entries that yield null are skipped, and the rest are attached as
         * unencrypted files.
         */
        public final void addExtraAttachments(@NonNull Context context, @NonNull AnrReport anrReport) {
            if (InstabugCore.getExtraAttachmentFiles() == null || InstabugCore.getExtraAttachmentFiles().size() < 1)
                return;
            for (Map.Entry<Uri, String> entry : InstabugCore.getExtraAttachmentFiles().entrySet()) {
                Uri newUri = AttachmentsUtility.getNewFileAttachmentUri(context, entry.getKey(), entry.getValue());
                if (newUri != null)
                    anrReport.attachFile(newUri);
            }
        }

        /**
         * Writes state.toJson() as it stands at this moment to anr_state inside the report
         * directory, then stores the written file's URI on the state.
         */
        public final void writeState(@NonNull Context context, @NonNull State state, @NonNull File anrReportFile) {
            File stateFile = CrashFileHelper.getChildFile(anrReportFile, "anr_state");
            // write state to disk
            Uri savedStateFile = DiskUtils.with(context).writeOperation(new WriteStateToFileDiskOperation(stateFile, state.toJson())).execute();
            state.setUri(savedStateFile);
        }
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * Attaches the URI as an unencrypted ATTACHMENT_FILE and returns this for chaining.
     */
    public AnrReport attachFile(Uri attachmentUri) {
        addAttachment(attachmentUri, Attachment.Type.ATTACHMENT_FILE, false);
        return this;
    }

    @Override
    public CrashMetadata getMetadata() {
        return metadata;
    }

    @Override
    public CrashType getType() {
        return type;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setAppState(State appState) {
        this.appState = appState;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setThreadsJson(@Nullable String threadsJson) {
        this.threadsJson = threadsJson;
    }

    public String getDescription() {
        return description;
    }

    public void setLogsJson(@Nullable String logsJson) {
        this.logsJson = logsJson;
    }

    public String getThreadsJson() {
        return this.threadsJson;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public String getLogsJson() {
        return logsJson;
    }

    public String getUserId() {
        return userId;
    }

    public State getAppState() {
        return this.appState;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSynced() {
        return synced;
    }

    @Override
    public File fileFor(Context context) {
        // Always uses the ANR name, including for BG_ANR reports, so the directory depends only on
        // the timestamp.
        return CrashFileHelper.getReportDirectory(context, CrashType.ANR.name(), timestamp);
    }


}
