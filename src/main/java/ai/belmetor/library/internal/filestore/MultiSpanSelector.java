package ai.belmetor.library.internal.filestore;

import java.util.List;

/** Picks several span directories out of a span container. */
public interface MultiSpanSelector extends FileOperation<SpanDirectory, List<Directory>> {
}
