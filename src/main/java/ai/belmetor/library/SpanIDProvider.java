package ai.belmetor.library;

/** Names the current span (the app launch) that cached data belong to. */
public interface SpanIDProvider {
    String getSpanId();
}
