package unnamed;

/**
 * A ValueConsumer registered as a listener: it receives each posted value (an event, a layout
 * info, a computed result) through accept.
 */
public interface LayoutCallback extends ValueConsumer {
}
