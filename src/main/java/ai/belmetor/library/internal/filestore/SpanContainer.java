package ai.belmetor.library.internal.filestore;

import java.util.List;

/** The span directories under a parent: the old ones and the current one. */
public interface SpanContainer {
    List<? extends Directory> getAll();

    Directory getCurrent();
}
