/*
 * Receives newly arrived channel messages and returns a list.
 */
package unnamed;

import java.util.List;

public interface MessageReceiver {
  List onNewMessagesReceived(List channelMessage);
}
