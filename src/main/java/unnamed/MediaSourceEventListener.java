/*
 * Declares callbacks for the load and format events of a media source, plus a dispatcher that
 * sends each event to every registered listener. Callers create an EventDispatcher, add handler
 * and listener pairs, and use withMediaPeriodId to get views bound to a window index and period
 * id. All views share one listener list, so a registration made through any view reaches every
 * view. Each event method builds or receives a MediaLoadData and wraps the callback in a lambda
 * that captures the view's index and id. dispatchEvent then posts that lambda to each listener's
 * handler.
 */
package unnamed;

import android.os.Handler;

import androidx.media3.common.Format;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public interface MediaSourceEventListener {
  /** Called when a load begins. */
  void onLoadStarted(
      int windowIndex,
      MediaSource.MediaPeriodId mediaPeriodId,
      LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData,
      int retryCount);

  /** Called when a load completes. */
  void onLoadCompleted(
      int windowIndex,
      MediaSource.MediaPeriodId mediaPeriodId,
      LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData);

  /** Called when a load is canceled. */
  void onLoadCanceled(
      int windowIndex,
      MediaSource.MediaPeriodId mediaPeriodId,
      LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData);

  /** Called when a load error occurs. */
  void onLoadError(
      int windowIndex,
      MediaSource.MediaPeriodId mediaPeriodId,
      LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData,
      IOException error,
      boolean wasCanceled);

  /** Called when upstream data is discarded. */
  void onUpstreamDiscarded(
      int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

  /** Called when a downstream format change occurs. */
  void onDownstreamFormatChanged(
      int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

  /** Dispatches events to registered listeners on their handlers. */
  class EventDispatcher {
    /**
     * Shared by reference between this dispatcher and every view made from it. Because the list is
     * copy-on-write, dispatch and removal iterate a snapshot, and a listener added during a
     * dispatch is not seen by that dispatch.
     */
    public final CopyOnWriteArrayList listeners;
    public final int windowIndex;
    /**
     * Null on a dispatcher from the no-argument constructor. upstreamDiscarded rejects that case,
     * while the other events pass the null through to listeners.
     */
    public final MediaSource.MediaPeriodId mediaPeriodId;

    /**
     * Starts with an empty list, window index 0 and no period id; withMediaPeriodId is the way to
     * bind real values.
     */
    public EventDispatcher() {
      this(new CopyOnWriteArrayList(), 0, null);
    }

    public EventDispatcher(
        CopyOnWriteArrayList listeners, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
      this.listeners = listeners;
      this.windowIndex = windowIndex;
      this.mediaPeriodId = mediaPeriodId;
    }

    /** Creates a view of the event dispatcher with pre-configured window index and media period id. */
    public EventDispatcher withMediaPeriodId(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
      // Returns a new view over the same listener list, not a copy, so a listener added or removed
      // through one view is added or removed for all of them.
      return new EventDispatcher(listeners, windowIndex, mediaPeriodId);
    }

    /**
     * Adds a listener to the event dispatcher.
     *
     * @param handler A handler on the which listener events will be posted.
     * @param eventListener The listener to be added.
     */
    public void addListener(Handler handler, MediaSourceEventListener eventListener) {
      // Both checks throw NullPointerException on null, so entries added here never hold a null.
      // Adding the same listener twice creates two entries, and the listener then gets two
      // callbacks per event.
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(eventListener);
      listeners.add(new HandlerAndListener(handler, eventListener));
    }

    /**
     * Removes a listener from the event dispatcher.
     *
     * @param eventListener The listener to be removed.
     */
    public void removeListener(MediaSourceEventListener eventListener) {
      // Matches by reference, not by equals, and keeps looping after a match, so every entry for
      // the listener is removed. The copy-on-write iterator is a snapshot, so removing inside the
      // loop does not throw. A listener that was never added changes nothing.
      for (HandlerAndListener handlerAndListener :
          (CopyOnWriteArrayList<HandlerAndListener>) listeners) {
        if (handlerAndListener.listener == eventListener) {
          // HandlerAndListener declares no equals, so this removes the exact entry just matched.
          listeners.remove(handlerAndListener);
        }
      }
    }

    // -1, 0 and -9223372036854775807L stand for an unknown track type, selection reason and time.
    public void loadStarted(LoadEventInfo loadEventInfo, int dataType, int retryCount) {
      // Only the data type and retry count are known here; the call chains through the fully
      // specified overload and then the MediaLoadData one.
      loadStarted(
          loadEventInfo,
          dataType,
          -1,
          null,
          0,
          null,
          -9223372036854775807L,
          -9223372036854775807L,
          retryCount);
    }

    public void loadStarted(
        LoadEventInfo loadEventInfo,
        int dataType,
        int trackType,
        Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs,
        int retryCount) {
      // Both media times pass through InflateUtil.convertTime before they are stored, so listeners
      // see the converted values, not the raw arguments.
      loadStarted(
          loadEventInfo,
          new MediaLoadData(
              dataType,
              trackType,
              trackFormat,
              trackSelectionReason,
              trackSelectionData,
              InflateUtil.convertTime(mediaStartTimeMs),
              InflateUtil.convertTime(mediaEndTimeMs)),
          retryCount);
    }

    public void loadStarted(
        LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int retryCount) {
      // The lambda captures this view's windowIndex and mediaPeriodId, so listeners learn which
      // window and period the load belongs to without the caller passing them.
      dispatchEvent(listener -> ((MediaSourceEventListener) listener).onLoadStarted(
              windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, retryCount));
    }

    /**
     * Uses the same chaining as loadStarted, but without a retry count.
     */
    public void loadCompleted(LoadEventInfo loadEventInfo, int dataType) {
      loadCompleted(
          loadEventInfo,
          dataType,
          -1,
          null,
          0,
          null,
          -9223372036854775807L,
          -9223372036854775807L);
    }

    public void loadCompleted(
        LoadEventInfo loadEventInfo,
        int dataType,
        int trackType,
        Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs) {
      loadCompleted(
          loadEventInfo,
          new MediaLoadData(
              dataType,
              trackType,
              trackFormat,
              trackSelectionReason,
              trackSelectionData,
              InflateUtil.convertTime(mediaStartTimeMs),
              InflateUtil.convertTime(mediaEndTimeMs)));
    }

    public void loadCompleted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      dispatchEvent(listener -> ((MediaSourceEventListener) listener).onLoadCompleted(
              windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
    }

    public void loadCanceled(LoadEventInfo loadEventInfo, int dataType) {
      loadCanceled(
          loadEventInfo,
          dataType,
          -1,
          null,
          0,
          null,
          -9223372036854775807L,
          -9223372036854775807L);
    }

    public void loadCanceled(
        LoadEventInfo loadEventInfo,
        int dataType,
        int trackType,
        Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs) {
      loadCanceled(
          loadEventInfo,
          new MediaLoadData(
              dataType,
              trackType,
              trackFormat,
              trackSelectionReason,
              trackSelectionData,
              InflateUtil.convertTime(mediaStartTimeMs),
              InflateUtil.convertTime(mediaEndTimeMs)));
    }

    public void loadCanceled(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      dispatchEvent(listener -> ((MediaSourceEventListener) listener).onLoadCanceled(
              windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
    }

    /**
     * error and wasCanceled pass unchanged through every overload to onLoadError; only the track
     * fields fall back to unknown.
     */
    public void loadError(
        LoadEventInfo loadEventInfo,
        int dataType,
        IOException error,
        boolean wasCanceled) {
      loadError(
          loadEventInfo,
          dataType,
          -1,
          null,
          0,
          null,
          -9223372036854775807L,
          -9223372036854775807L,
          error,
          wasCanceled);
    }

    public void loadError(
        LoadEventInfo loadEventInfo,
        int dataType,
        int trackType,
        Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs,
        IOException error,
        boolean wasCanceled) {
      loadError(
          loadEventInfo,
          new MediaLoadData(
              dataType,
              trackType,
              trackFormat,
              trackSelectionReason,
              trackSelectionData,
              InflateUtil.convertTime(mediaStartTimeMs),
              InflateUtil.convertTime(mediaEndTimeMs)),
          error,
          wasCanceled);
    }

    public void loadError(
        LoadEventInfo loadEventInfo,
        MediaLoadData mediaLoadData,
        IOException error,
        boolean wasCanceled) {
      dispatchEvent(listener -> ((MediaSourceEventListener) listener).onLoadError(
              windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled));
    }

    /** Dispatches {@link MediaSourceEventListener#onUpstreamDiscarded}. */
    public void upstreamDiscarded(
        int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
      // Data type 1 and selection reason 3 are fixed here, and the format and selection data are
      // null. Only the track type and the two converted times come from the caller.
      upstreamDiscarded(
          new MediaLoadData(
              1,
              trackType,
              null,
              3,
              null,
              InflateUtil.convertTime(mediaStartTimeMs),
              InflateUtil.convertTime(mediaEndTimeMs)));
    }

    /** Dispatches {@link MediaSourceEventListener#onUpstreamDiscarded}. */
    public void upstreamDiscarded(MediaLoadData mediaLoadData) {
      // Throws NullPointerException when this dispatcher has no period id, such as one from the
      // no-argument constructor. The check runs before anything is posted, so in that case no
      // listener receives the event.
      MediaSource.MediaPeriodId mediaPeriodId = Preconditions.checkNotNull(this.mediaPeriodId);
      dispatchEvent(listener -> ((MediaSourceEventListener) listener).onUpstreamDiscarded(
              windowIndex, mediaPeriodId, mediaLoadData));
    }

    /**
     * Posts one runnable per entry, in list order, each on that entry's own handler. The listener
     * is read into a local before posting, so the runnable calls the listener stored at dispatch
     * time even if the entry's public field changes later. With no listeners, nothing is posted.
     */
    public void dispatchEvent(MediaSourceEventAction eventAction) {
      for (HandlerAndListener handlerAndListener :
          (CopyOnWriteArrayList<HandlerAndListener>) listeners) {
        MediaSourceEventListener listener = handlerAndListener.listener;
        InflateUtil.post(handlerAndListener.handler, () -> eventAction.accept(listener));
      }
    }

    /** Dispatches {@link MediaSourceEventListener#onDownstreamFormatChanged}. */
    public void downstreamFormatChanged(
        int trackType,
        Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaTimeMs) {
      // Only the start time is converted; the end time is always the unknown-time value, and the
      // data type is fixed at 1.
      downstreamFormatChanged(
          new MediaLoadData(
              1,
              trackType,
              trackFormat,
              trackSelectionReason,
              trackSelectionData,
              InflateUtil.convertTime(mediaTimeMs),
              -9223372036854775807L));
    }

    /** Dispatches {@link MediaSourceEventListener#onDownstreamFormatChanged}. */
    public void downstreamFormatChanged(MediaLoadData mediaLoadData) {
      dispatchEvent(listener -> ((MediaSourceEventListener) listener).onDownstreamFormatChanged(
              windowIndex, mediaPeriodId, mediaLoadData));
    }

    /**
     * Holds a listener together with the handler its events are posted on; both fields are public
     * and can be reassigned.
     */
    public static final class HandlerAndListener {
      public Handler handler;
      public MediaSourceEventListener listener;

      public HandlerAndListener(Handler handler, MediaSourceEventListener eventListener) {
        this.handler = handler;
        listener = eventListener;
      }
    }
  }
}
