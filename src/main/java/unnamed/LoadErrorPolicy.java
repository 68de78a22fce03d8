/*
 * Defines how load errors are handled. Implementations give a retry delay for a failed load, a
 * minimum retry count per data type and a fallback choice, and may react when a load task ends.
 * LoadErrorInfo carries the failure details, and FallbackOptions counts tracks and locations along
 * with how many of each are excluded. FallbackSelection holds the chosen fallback type and how
 * long to exclude it.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.IOException;

public interface LoadErrorPolicy {
   long getRetryDelayMsFor(LoadErrorPolicy.LoadErrorInfo errorInfo);

   int getMinimumLoadableRetryCount(int dataType);

   LoadErrorPolicy.FallbackSelection getFallbackSelectionFor(LoadErrorPolicy.FallbackOptions options, LoadErrorPolicy.LoadErrorInfo errorInfo);

   default void onLoadTaskConcluded(long loadTaskId) {
   }

   public static final class FallbackSelection {
      public final int type;
      public final long exclusionDurationMs;

      public FallbackSelection(int type, long exclusionDurationMs) {
         // A negative exclusion duration throws IllegalArgumentException, so every instance holds
         // a duration of zero or more.
         Preconditions.checkArgument(exclusionDurationMs >= 0L);
         this.type = type;
         this.exclusionDurationMs = exclusionDurationMs;
      }
   }

   public static final class FallbackOptions {
      public final int trackCount;
      public final int excludedTrackCount;
      public final int locationCount;
      public final int excludedLocationCount;

      public FallbackOptions(int trackCount, int excludedTrackCount, int locationCount, int excludedLocationCount) {
         this.trackCount = trackCount;
         this.excludedTrackCount = excludedTrackCount;
         this.locationCount = locationCount;
         this.excludedLocationCount = excludedLocationCount;
      }

      /**
       * Type 1 checks tracks, and any other type checks locations. A fallback needs at least two
       * entries that are not excluded. For example, 3 tracks with 2 excluded leaves 1, so it
       * returns false.
       */
      public boolean isFallbackAvailable(int type) {
         boolean locationAvailable = true;
         boolean trackAvailable = true;
         if (type == 1) {
            if (this.trackCount - this.excludedTrackCount <= 1) {
               trackAvailable = false;
            }

            return trackAvailable;
         } else {
            if (this.locationCount - this.excludedLocationCount <= 1) {
               locationAvailable = false;
            }

            return locationAvailable;
         }
      }
   }

   public static final class LoadErrorInfo {
      public final LoadEventDetails loadEventInfo;
      public final MediaLoadDetails mediaLoadData;
      public final IOException exception;
      public final int errorCount;

      public LoadErrorInfo(LoadEventDetails loadEventInfo, MediaLoadDetails mediaLoadData, IOException exception, int errorCount) {
         this.loadEventInfo = loadEventInfo;
         this.mediaLoadData = mediaLoadData;
         this.exception = exception;
         this.errorCount = errorCount;
      }
   }
}
