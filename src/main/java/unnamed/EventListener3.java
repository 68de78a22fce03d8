package unnamed;

public interface EventListener3 {
    /**
     * The payload is untyped; implementations must cast it themselves.
     */
    void onEvent(Event event, Object data);
}
