/*
 * Returns getCurrent's value, null included, without checking that it exists on disk.
 */
package ai.belmetor.library.internal.filestore;

public final class SpanDirectorySelector implements SpanSelector<SpanDirectory, Directory> {

    @Override
    public Directory invoke(SpanDirectory spanDirectory) {
        spanDirectory.getClass();

        return spanDirectory.getCurrent();
    }
}
