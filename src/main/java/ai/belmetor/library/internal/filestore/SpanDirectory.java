/*
 * A Directory that is also a SpanContainer; span selectors and scopes take it as their input.
 */
package ai.belmetor.library.internal.filestore;

import java.io.File;

public abstract class SpanDirectory extends Directory implements SpanContainer {

    public SpanDirectory(File parentDirectory, String childDirectoryName) {
        super(parentDirectory, childDirectoryName);
    }
}
