/*
 * Builds a WorkGenerationId from an event's id and generation value.
 */
package unnamed;

public abstract class ModelMappers {
    public static final WorkGenerationId toDescriptor(Event event) {
        return new WorkGenerationId(event.id, event.getGeneration());
    }
}
