/*
 * Runs the chat cache's disk work off the calling thread: each method posts one task to the
 * single-thread executor named "chats-cache-executor" and returns at once. prepareChatCache
 * registers the chats and read-queue disk caches with CacheManager, dumpChatCache persists
 * ChatsStore and ChatsSyncManager, and cleanChatCache clears ChatsStore. Every task catches its
 * own exception and logs only the message, so callers never see a failure and cannot tell when the
 * work has finished.
 */
package unnamed;

import ai.belmetor.library.internal.storage.cache.CacheManager;
import ai.belmetor.library.internal.storage.cache.OnDiskCache;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;

public abstract class ChatCacheUtils {

    public static void cleanChatCache() {
        PoolProvider.getSingleThreadExecutor("chats-cache-executor").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatsStore.clearCache();
                } catch (Exception e) {
                    BelmetorSDKLogger.e("BELMETOR-BR", "failed to clean chat cache " + e.getMessage());
                }
            }
        });
    }

    public static void prepareChatCache(final Context context) {
        PoolProvider.getSingleThreadExecutor("chats-cache-executor").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache key, file path and entry class passed here have to agree with what
                    // the readers of this cache use.
                    final OnDiskCache<ChatsCacheEntry> chatsCache = new OnDiskCache<>(context, "chats_disk_cache", "/chats.cache", ChatsCacheEntry.class);
                    CacheManager.getInstance().addCache(chatsCache);
                    // If creating or registering the chats cache throws, this second cache is
                    // never registered, because both sit in one try block.
                    final OnDiskCache<ReadQueueEntry> readQueueCache = new OnDiskCache<>(context, "read_queue_disk_cache_key", "/read_queue.cache", ReadQueueEntry.class);
                    CacheManager.getInstance().addCache(readQueueCache);
                } catch (Exception e) {
                    BelmetorSDKLogger.e("BELMETOR-BR", "failed to prepare chat cache due to " + e.getMessage());
                }
            }
        });
    }

    public static void dumpChatCache() {
        PoolProvider.getSingleThreadExecutor("chats-cache-executor").execute(new Runnable() {
            @Override
            public void run() {
               try {
                   // The two saves run in order, and an exception from the first one skips the
                   // second.
                   ChatsStore.saveCacheToDisk();
                   ChatsSyncManager.saveCacheToDisk();
               } catch(Exception e) {
                   BelmetorSDKLogger.e("BELMETOR-BR", "failed to dump chat cache " + e.getMessage());
               }
            }
        });
    }
}
