/*
 * Builds a Pipeline from request and response contexts and a callback.
 */
package unnamed;

public interface PipelineFactory {
    Pipeline create(RequestContext requestContext, ResponseContext responseContext, Callback2 callback2);
}
