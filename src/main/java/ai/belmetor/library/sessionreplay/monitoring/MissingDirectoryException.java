/*
 * A checked exception whose message starts with the given directory's path.
 */
package ai.belmetor.library.sessionreplay.monitoring;

public final class MissingDirectoryException extends Exception {
    public MissingDirectoryException(String directory) {
        // Same message form as MissingFileException.
        super(directory + " Doesn't exist.");
    }
}
