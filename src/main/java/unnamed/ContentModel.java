/*
 * Marker interface that joins ChannelHandler and Content and adds no members.
 */
package unnamed;

public interface ContentModel extends ChannelHandler, Content {
}
