package unnamed;

import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import kotlin.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

/**
 * Builds thread-state JSON by copying ranges of one stored field into buffer, cutting the stack
 * trace short once the limit is reached. The counters and flags are reset before each export,
 * and buffer is cleared after it.
 */
public final class ThreadStateExporter extends ReportExporter {

    public final StringBuilder buffer = new StringBuilder();
    public int charCount;
    public boolean finished;
    public boolean truncated;

    @Override
    public String exportReport(
            String threadStateField,
            SQLiteDatabaseWrapper databaseWrapper,
            long reportId
    ) {
        charCount = 0;
        finished = false;
        truncated = false;
        exportChunks(threadStateField, databaseWrapper, reportId);
        appendDetails(threadStateField, databaseWrapper, reportId);

        final String threadStateJson = buffer.toString();
        StringBuilderUtils.clear(buffer);
        return threadStateJson;
    }

    /**
     * Query the thread state extra fields and append the count of dropped and terminated Threads
     * at the end of the {@link StringBuilder}
     */
    public final void appendDetails(String reportId, SQLiteDatabaseWrapper databaseWrapper, long reportId1) {
        Object strConcat;
        try {
            Result.Companion companion2 = Result.Companion;

            // Reads the final 10000 positions before reportId1. For example, an end of 120000
            // reads 110000 to 120000.
            String detailFields = readRange(databaseWrapper, reportId, reportId1 - 10000L, reportId1);

            appendThreadCounts(detailFields);

            strConcat = detailFields;
        } catch (Throwable th) {
            Result.Companion companion3 = Result.Companion;
            strConcat = ResultKt.createFailure(th);
        }

        // On failure the trailing comma is dropped and only the closing brace is appended
        if ((strConcat instanceof Result.Failure ? ((Result.Failure) strConcat).exception : null) != null) {
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ',') {
                buffer.setLength(buffer.length() - 1);
            }
            buffer.append("}");
        }
    }

    public final void appendThreadCounts(String detailFields) {
        Pattern pattern = Pattern.compile("(\"droppedThreads\":\\d+),(\"terminatedThreads\":\\d+)", 0);
        pattern.getClass();
        Matcher matcher = pattern.matcher(detailFields);

        // The result of find() is not checked. With no match, group() throws
        // IllegalStateException, which reaches the catch in appendDetails.
        matcher.find();

        String droppedThreadsField = matcher.group(1);
        if (droppedThreadsField != null) {
            // The dropped count is followed by a comma, and the terminated count closes the object
            // with "}".
            buffer.append(droppedThreadsField.concat(","));
        }
        String terminatedThreadsField = matcher.group(2);
        if (terminatedThreadsField != null) {
            buffer.append(terminatedThreadsField.concat("}"));
        }
    }

    public final void exportChunks(
            String reportId,
            SQLiteDatabaseWrapper databaseWrapper,
            long endTime
    ) {
        long beginTime;

        // Reads the field in chunks of at most 50000 characters until the stack trace is complete
        for (long startTime = 0; !finished && startTime < endTime; startTime = beginTime) {
            // Each chunk is at most 50000 long. For example, an endTime of 120000 reads 1..50000,
            // 50001..100000 and 100001..120000.
            beginTime = startTime + Math.min(endTime - startTime, 50000L);
            String batch = readRange(databaseWrapper, reportId, startTime + 1, beginTime);
            appendStackTrace(batch);
        }
        // Closes the stack trace string and its object, with a comma so the thread counts can
        // follow.
        buffer.append("\"},");
    }

    public final void appendStackTrace(String batch) {
        // 14 is the length of the "stackTrace":" marker, so startIndex lands just past its opening
        // quote.
        int startIndex = StringsKt.indexOf(batch, "\"stackTrace\":\"", 0, false) + 14;
        // A trace that ran past the previous chunk continues from the first character of this one.
        if (truncated) {
            startIndex = 0;
        }
        int maxAllowedChars = ServiceRegistry.getThreadingConfig().getMaxStackTraceLines();

        for (int i = 0, len = batch.length(); i < len; ++i) {
            char c = batch.charAt(i);
            boolean escapedTab = c == '\\' && i + 1 < len && batch.charAt(i + 1) == 't';
            // Characters before the trace, and trace characters other than a quote or an escaped
            // tab, are copied unchanged. Each escaped tab counts toward the limit; its 't' is
            // copied on the next pass.
            if (i < startIndex || !escapedTab && c != '\"') {
                buffer.append(c);
            } else {
                charCount++;
                if (c == '\"' || charCount > maxAllowedChars) {
                    // Hitting the closing quote or going over the limit ends the loop in
                    // exportChunks. The quote itself is not copied here, because exportChunks
                    // appends it.
                    finished = true;
                    truncated = false;
                    return;
                } else {
                    truncated = true;
                    buffer.append(c);
                }
            }
        }
    }
}
