/*
 * Contract for a playlist tracker keyed by Uri. It is started with a Uri, an event dispatcher and
 * a prepared-playlist callback. It then serves items and snapshots, refreshes, excludes and
 * deactivates playlists, and reports errors to registered listeners. Nested types carry a failing
 * Uri, listen for errors and changes, and build instances.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Supplier;

import java.io.IOException;
import java.util.List;

public interface MediaSource2 {
   PlaylistItem getPlaylistItem(Uri uri);

   MediaPlaylist getPlaylistSnapshot(Uri uri, boolean flag);

   boolean isLive();

   boolean excludePlaylist(Uri uri, long duration);

   void refreshPlaylist(Uri uri);

   void maybeThrowPlaylistError(Uri uri);

   List getPlaylists(int type);

   void start(Uri uri, SourceEvents.Dispatcher dispatcher, PreparedCallback callback);

   long getInitialStartTimeUs();

   MainPlaylist getMainPlaylist();

   void stop();

   void deactivatePlaylist(Uri uri);

   void addListener(ErrorListener listener);

   void removeListener(ErrorListener listener);

   boolean isItemValid(PlaylistItem item, long time);

   boolean isSnapshotValid(Uri uri);

   boolean shouldExclude(Uri uri, long duration);

   void maybeThrowPrimaryError();

   /**
    * Both IOException types record the Uri they were raised for.
    */
   public static final class ForbiddenUriException extends IOException {
      public final Uri uri;

      public ForbiddenUriException(Uri uri) {
         this.uri = uri;
      }
   }

   public static final class UriIOException extends IOException {
      public final Uri uri;

      public UriIOException(Uri uri) {
         this.uri = uri;
      }
   }

   public interface ErrorListener {
      boolean onPlaylistError(Uri uri, LoadErrorPolicy.LoadErrorInfo errorInfo, boolean force);

      void onPlaylistChanged();
   }

   public interface PreparedCallback {
      void onPlaylistPrepared(MediaPlaylist playlist);
   }

   public interface Factory {
      /**
       * Builds an instance from a data source factory, a load error policy, a parser factory, a
       * request config and a Guava Supplier.
       */
      MediaSource2 create(DataSourceFactory dataSourceFactory, LoadErrorPolicy errorPolicy, ParserFactory parserFactory, RequestConfig config, Supplier supplier);
   }
}
