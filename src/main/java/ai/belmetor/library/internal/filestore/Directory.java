/*
 * A File for a named child of a parent directory; file-store operations use it as their input
 * type.
 */
package ai.belmetor.library.internal.filestore;

import java.io.File;

public class Directory
extends File {
    public Directory(File parentDirectory, String childDirectoryName) {
        super(parentDirectory, childDirectoryName);
    }
}
