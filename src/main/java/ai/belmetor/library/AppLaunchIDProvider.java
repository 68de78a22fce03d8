package ai.belmetor.library;

import java.util.UUID;

/** One id for this launch of the app, made when the process first asks for it. */
public final class AppLaunchIDProvider implements SpanIDProvider {
    public static final AppLaunchIDProvider INSTANCE = new AppLaunchIDProvider();
    private final String spanId = UUID.randomUUID().toString();

    private AppLaunchIDProvider() {
    }

    @Override
    public String getSpanId() {
        return spanId;
    }
}
