/*
 * Turns a session's metadata and file directory into a POST request that uploads one file. The
 * session id put into the endpoint joins the app token, the metadata UUID and the partial id. The
 * caller's selector picks which file in the directory is sent, and its path and name come from
 * parsing that file's absolute path as a Uri. A null return means no request could be built,
 * because the selector threw or the path or name came out null.
 */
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

import kotlin.Pair;
import kotlin.text.Regex;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.TuplesKt;

public final class SessionFileRequestFactory {

    @NotNull
    public static final SessionFileRequestFactory INSTANCE = new SessionFileRequestFactory();

    private SessionFileRequestFactory() {
    }

    @Nullable
    public static Request buildUploadRequest(@NotNull Pair<SRSessionMetadata, SessionReplayFilesDirectory> sessionPair, @NotNull Function1<? super SessionReplayFilesDirectory, ? extends File> filePathSelector, @NotNull String apiEndpoint) {
        String fileCandidatePath;
        String uniqueId;
        Pair state;
        String pathOrNullState;
        String nameOrNull;
        Object fileResult;
        SRSessionMetadata metaData = sessionPair.getFirst();
        SessionReplayFilesDirectory sessionFileSnapshot = sessionPair.getSecond();
        // The partial id is printed unsigned, so a partial id of -1 appears as 4294967295, giving
        // for example TOKEN-UUID-4294967295.
        uniqueId = SettingsManager.getInstance().getAppToken() + "-" + metaData.getUuid() + "-"
                + Integer.toUnsignedString(metaData.getPartialId());
        // Every occurrence of :session_id is replaced, so "/sessions/:session_id/files" becomes
        // "/sessions/TOKEN-UUID-3/files".
        String url = new Regex(":session_id").replace(apiEndpoint, uniqueId);
        try {
            Uri uri = Uri.parse(((File) filePathSelector.invoke(sessionFileSnapshot)).getAbsolutePath());
            fileResult = TuplesKt.to(uri.getPath(), uri.getLastPathSegment());
        } catch (Throwable exception) {
            // Any throwable from the selector or from parsing is kept as a failure value instead
            // of propagating.
            fileResult = ResultKt.createFailure(exception);
        }
        // Falls back to a pair of nulls when the file cannot be resolved.
        Pair emptyPair = TuplesKt.to(null, null);
        state = (Pair) ((fileResult instanceof Result.Failure) ? emptyPair : fileResult);
        fileCandidatePath = (String) state.getFirst();
        pathOrNullState = (String) state.getSecond();
        if (fileCandidatePath == null) return null;
        if (pathOrNullState == null) return null;
        nameOrNull = pathOrNullState;
        // The extension is read from the last path segment, so "frame.webp" gives "webp". An
        // unknown extension leaves the MIME type as an empty string in the upload.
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
