/*
 * Exposes one shared EventPublisher built on AbstractEventPublisher, with no added behavior.
 */
package unnamed;

import ai.belmetor.library.core.eventbus.eventpublisher.AbstractEventPublisher;

public final class EventPublisher extends AbstractEventPublisher {
    public static final EventPublisher instance = new EventPublisher();
}
