/*
 * Callback contract: handle a channel with its context, or forward an int code and argument list
 * from one Channel2 to another.
 */
package unnamed;

import java.util.List;

public interface ChannelHandler {
    void handle(Object channel, ChannelContext context);

    void forward(Channel2 channel, int what, List args, Channel2 fromN);
}
