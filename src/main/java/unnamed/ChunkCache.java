package unnamed;

import kotlin.Pair;
import ai.belmetor.library.map.Mapper;

import java.util.ArrayList;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps one FlowEntry per stream id. An entry is created on an expiring event and flushed to the
 * sink on a dismissible one. While settings.isEnabled() is false, every entry is dropped without
 * being written.
 */
public final class ChunkCache implements AppFlowStore {

   public final WebViewTraceConfigProvider settings;
   public final PlaybackCallback sink;
   public final DisplayProvider factory;
   public final Mapper mapper;
   public final Map entries;
   public static final Companion Companion;

   public ChunkCache(WebViewTraceConfigProvider settings, PlaybackCallback sink, DisplayProvider factory, Mapper mapper, Map entries) {
      this.settings = settings;
      this.sink = sink;
      this.factory = factory;
      this.mapper = mapper;
      this.entries = entries;
   }

   /**
    * The order matters. An event that both ends and starts an entry first flushes the old entry,
    * then creates a new one, and that new entry receives the event.
    */
   @Override
   public void storeAppFlow(long streamId, SessionOptions session) {
      // forward feeds transformed events back in here. Events at depth 5 or more are ignored,
      // which bounds that recursion.
      if (!this.isActive() || session.getDepth() >= 5) {
         return;
      }

      // Flush the stream's entry when the event ends it
      this.flushIfDone(session, streamId);
      // Create an entry when the event starts one
      this.prepareIfNeeded(session, streamId);
      // Pass the event to the stream's entry
      this.forward(this.entries, streamId, session);
   }

   /**
    * This has a side effect: when inactive, it clears the map.
    */
   public final boolean isActive() {
      // Drop all entries while disabled
      boolean active = this.settings.isEnabled();
      if (!active) {
         this.entries.clear();
      }
      return active;
   }

   public final void flushIfDone(SessionOptions event, long streamId) {
      if (event.isDismissible()) {
         this.flushEntry(this.entries, streamId);
      }
   }

   public final void prepareIfNeeded(SessionOptions event, long streamId) {
      // Only an expiring event starts an entry
      if (event instanceof Expirable && ((Expirable) event).isExpiring()) {
         this.createEntry(this.entries, streamId);
      }
   }

   public final void createEntry(Map cache, long streamId) {
      Long key = streamId;
      // Keep an existing entry
      if (!cache.containsKey(key)) {
         // The factory may return null
         FlowEntry entry = (FlowEntry) this.factory.invoke();
         if (entry != null) {
            cache.put(key, entry);
         }
      }
   }

   public final void forward(Map cache, long streamId, SessionOptions event) {
      FlowEntry entry = (FlowEntry) cache.get(streamId);
      if (entry != null) {
         SessionOptions next = entry.transform(event);
         if (next != null) {
            this.storeAppFlow(streamId, next);
         }
      }
   }

   public final void flushEntry(Map path, long entryId) {
      FlowEntry entry = (FlowEntry) path.get(entryId);
      if (entry != null) {
         // Write the record if it is valid and may be written
         ChunkRecord record = entry.getRecord();
         if (record != null && record.isValid() && this.shouldWrite(record)) {
            Pair pair = this.mapToEntry(record);
            if (pair != null) {
               this.writeEntry(pair);
            }
         }
      }
      // The entry is removed whether or not its record was written.
      path.remove(entryId);
   }

   public final Pair mapToEntry(ChunkRecord record) {
      WebViewCacheModel model = (WebViewCacheModel) this.mapper.map(record);
      return model != null ? new Pair(model, record.getTimestamp()) : null;
   }

   public final void writeEntry(Pair entry) {
      this.sink.onUpdate((WebViewCacheModel) entry.getFirst(), ((Number) entry.getSecond()).longValue());
   }

   /**
    * While isRunning() is true, every valid record is written.
    */
   public final boolean shouldWrite(ChunkRecord record) {
      // Otherwise only records marked as synced are written
      return this.settings.isRunning() || Intrinsics.areEqual(record.getSynced(), Boolean.TRUE);
   }

   @Override
   public boolean hasAppFlow(long appFlowId) {
      FlowEntry appFlow = (FlowEntry) this.entries.get(appFlowId);
      // A missing entry counts as not live but as ended.
      return appFlow != null ? appFlow.isLive() : false;
   }

   @Override
   public boolean isAppFlowEnded(long appFlowId) {
      FlowEntry appFlow = (FlowEntry) this.entries.get(appFlowId);
      return appFlow != null ? appFlow.isEnded() : true;
   }

   /**
    * Flushes every entry whose record timestamp equals appFlowId. Keys are collected first so the
    * map is not changed while its entry set is being iterated.
    */
   @Override
   public void removeAppFlow(long appFlowId) {
      if (this.isActive()) {
         Iterable entrySet = this.entries.entrySet();
         ArrayList matching = new ArrayList<>();
         for (Object element : entrySet) {
            ChunkRecord record = ((FlowEntry) ((Map.Entry) element).getValue()).getRecord();
            if (record != null && record.getTimestamp() == appFlowId) {
               matching.add(element);
            }
         }

         ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matching, 10));
         for (Object element : matching) {
            ids.add(((Number) ((Map.Entry) element).getKey()).longValue());
         }

         for (Object element : ids) {
            long id = ((Number) element).longValue();
            this.flushEntry(this.entries, id);
         }
      }
   }

   static {
      Companion = new Companion(null);
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
