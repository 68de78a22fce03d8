/*
 * Empty plugin; its registration adds the chats header to the invocation prompt.
 */
package ai.belmetor.chat;

import ai.belmetor.library.core.plugin.Plugin;

public class ChatPlugin extends Plugin {
}
