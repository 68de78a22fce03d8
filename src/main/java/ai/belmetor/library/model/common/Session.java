/*
 * A session identified by the string that getId returns.
 */
package ai.belmetor.library.model.common;

public interface Session {
    String getId();
}
