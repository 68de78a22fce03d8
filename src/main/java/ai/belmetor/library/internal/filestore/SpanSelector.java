package ai.belmetor.library.internal.filestore;

/** Picks one span directory out of a span container, or null. */
public interface SpanSelector<In extends SpanDirectory, Out extends Directory> extends FileOperation<In, Out> {
}
