/*
 * Turns a subtitle stream into an instance of the subclass's TimedTextFile type argument. The
 * whole stream is buffered, its charset detected and a leading byte order mark skipped; then the
 * file name is set and the lines are handed to the subclass's parseLines. Readers are closed
 * innermost first, and close failures are attached to any parse failure.
 */
package unnamed;

import com.github.dnbn.submerge.api.subtitle.common.TimedTextFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public abstract class TimedTextParser<T extends TimedTextFile> {
    public abstract void parseLines(BufferedReader bufferedReader, T sub) throws IOException;

    /**
     * Skips empty or whitespace-only lines and returns the first other line, or null at end of
     * input: for "", "  ", "00:01" it returns "00:01".
     */
    public static String readNonBlankLine(BufferedReader lines) throws IOException {
        String line;
        do {
            line = lines.readLine();
            if (line == null) {
                break;
            }
        } while (StringUtils.isEmpty(line.trim()));
        return line;
    }

    /**
     * mark(4) lets reset rewind after the one-character peek; only a leading byte order mark
     * (character 65279) stays consumed.
     */
    private static void skipBom(BufferedReader bufferedReader) throws IOException {
        bufferedReader.mark(4);
        if (65279 != bufferedReader.read()) {
            bufferedReader.reset();
        }
    }

    @SuppressWarnings("unchecked")
    public T parse(InputStream stream, String streamName) {
        try {
            // The type comes from getGenericSuperclass, so the subclass must extend
            // TimedTextParser directly with a concrete type argument, and that type needs an
            // accessible no-argument constructor. Without that constructor null is returned; a
            // missing concrete type argument throws a cast exception.
            TimedTextFile timedTextFileNewInstance = (TimedTextFile) ((Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).newInstance();
            // Buffered fully so the charset detector can inspect the bytes before they are
            // decoded; the caller's stream is not closed here.
            byte[] byteArray = IOUtils.toByteArray(stream);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, CharsetDetector.detectCharset(byteArray));
                try {
                    BufferedReader lines = new BufferedReader(inputStreamReader);
                    try {
                        skipBom(lines);
                        timedTextFileNewInstance.setFileName(streamName);
                        parseLines(lines, (T) timedTextFileNewInstance);
                    } catch (Throwable parseError) {
                        try {
                            lines.close();
                        } catch (Throwable closeError) {
                            parseError.addSuppressed(closeError);
                        }
                        throw parseError;
                    }
                    lines.close();
                } catch (Throwable readerError) {
                    try {
                        inputStreamReader.close();
                    } catch (Throwable closeError) {
                        readerError.addSuppressed(closeError);
                    }
                    throw readerError;
                }
                inputStreamReader.close();
            } catch (Throwable streamError) {
                try {
                    byteArrayInputStream.close();
                } catch (Throwable closeError) {
                    streamError.addSuppressed(closeError);
                }
                throw streamError;
            }
            byteArrayInputStream.close();
            return (T) timedTextFileNewInstance;
        } catch (IOException e2) {
            throw new IOWrapperException(e2);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.log(e);
            return null;
        }
    }
}
