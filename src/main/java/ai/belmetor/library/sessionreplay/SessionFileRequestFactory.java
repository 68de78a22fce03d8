package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.networkv2.request.FileToUpload;
import kotlin.Result;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.settings.SettingsManager;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.dg8;
import unnamed.fp6;
import unnamed.qj5;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.TuplesKt;

/**
 * Builds a POST request that uploads one session replay file, or returns null when the file's path
 * or name cannot be resolved.
 */
public final class SessionFileRequestFactory {

    @NotNull
    public static final SessionFileRequestFactory INSTANCE = new SessionFileRequestFactory();

    private SessionFileRequestFactory() {
    }

    @Nullable
    public final Request buildUploadRequest(@NotNull qj5 sessionPair, @NotNull Function1 filePathSelector, @NotNull String apiEndpoint) {
        String fileCandidatePath;
        String uniqueId;
        qj5 state;
        String pathOrNullState;
        String nameOrNull;
        Object fileResult;
        SRSessionMetadata metaData = (SRSessionMetadata) sessionPair.c();
        SessionReplayFilesDirectory sessionFileSnapshot = (SessionReplayFilesDirectory) sessionPair.d();
        // The ID joins the app token, session ID and dg8.e(idSuffix) with hyphens. fp6 combines it
        // with the ":session_id" token and apiEndpoint to form the URL.
        uniqueId = SettingsManager.getInstance().getAppToken() + "-" + metaData.getSessionId() + "-"
                + dg8.e(metaData.getIdSuffix());
        String url = new fp6(":session_id").e(apiEndpoint, uniqueId);
        // Any Throwable from the selector or from path parsing is captured here instead of
        // propagating out of this method.
        try {
            // The last path segment of the absolute path becomes the uploaded file name.
            Uri uri = Uri.parse(((File) filePathSelector.invoke(sessionFileSnapshot)).getAbsolutePath());
            fileResult = TuplesKt.to(uri.getPath(), uri.getLastPathSegment());
        } catch (Throwable exception) {
            fileResult = ResultKt.createFailure(exception);
        }
        // Falls back to a pair of nulls when the file cannot be resolved.
        qj5 emptyPair = TuplesKt.to(null, null);
        state = (qj5) ((fileResult instanceof Result.Failure) ? emptyPair : fileResult);
        fileCandidatePath = (String) state.c();
        pathOrNullState = (String) state.d();
        // With no path or no name there is nothing to upload, so no request is built.
        if (fileCandidatePath == null) return null;
        if (pathOrNullState == null) return null;
        nameOrNull = pathOrNullState;
        // If the extension is missing or has no known MIME type, the upload is sent with an empty
        // MIME type string.
        String extension = MimeTypeMap.getFileExtensionFromUrl(nameOrNull);
        String mimeType =
                extension != null
                        ? MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(extension)
                        : null;
        return new ai.belmetor.library.networkv2.request.Request.Builder()
                .method("POST")
                .url(url)
                .type(2)
                .fileToUpload(
                        new FileToUpload(
                                "file",
                                nameOrNull,
                                fileCandidatePath,
                                mimeType != null ? mimeType : ""))
                .build();
    }
}
