/*
 * Declares one factory method that turns a RequestInput into a PreparedRequest.
 */
package unnamed;

public interface RequestFactory {
    PreparedRequest create(RequestInput input);
}
