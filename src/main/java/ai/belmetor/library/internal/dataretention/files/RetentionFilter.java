package ai.belmetor.library.internal.dataretention.files;

/**
 * Marks which files of a directory a retention provider covers.
 */
public interface RetentionFilter {
}
