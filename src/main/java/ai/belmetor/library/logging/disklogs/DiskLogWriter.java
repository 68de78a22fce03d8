/*
 * Contract for writing buffered log text to disk and for clearing stored logs.
 */
package ai.belmetor.library.logging.disklogs;

public interface DiskLogWriter {

    void write(boolean autoInterval, StringBuilder logs);

    void clear();
}
