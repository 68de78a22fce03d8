package ai.belmetor.library.internal.filestore;

/** Resolves a directory from its parent, or null. */
public interface DirectoryOperation extends FileOperation<Directory, Directory> {
}
