/*
 * Keeps appended entries in a ring of batch files under a root directory. Subclasses find, create,
 * open and evict the batches. readAll writes into the last batch and seals it once it holds
 * batchCapacity entries, then evicts the oldest live batches until no more than retainedBatches
 * remain live. A batch whose eviction fails stays in the list and its id goes into pendingPurge,
 * which is mirrored in a .pending_purge file; copyTo, getContentLength, getPosition and getStatus
 * skip those batches, and isReady retries eviction of every batch. Methods that call checkOpen
 * throw after close.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class BatchStorage implements ByteSource {
  public static final Companion Companion = new Companion(null);

  public final File root;
  public final int retainedBatches;
  public final int batchCapacity;
  public final Logger3 config;
  /**
   * New batches are appended at the end, and evictOverflow treats the earliest live entry as the
   * oldest.
   */
  public final List<Batch> batches;
  public final FileCache purgeStore;
  /**
   * Ids of batches whose eviction failed, in insertion order; these batches stay in batches but
   * are skipped by readers.
   */
  public final Set<Integer> pendingPurge;
  
  /**
   * Id passed to the next createBatch call; activeBatch raises it only after a batch is created.
   */
  public int batchIndex;
  /**
   * Decreased by each evicted batch's size in isReady and evictOverflow, and zeroed by close.
   */
  public int totalSize;
  public boolean closed;

  public BatchStorage(
    File inRoot,
    int inCapacity,
    int inRetainedBatches,
    Logger3 config) {
    this.root = inRoot;
    this.retainedBatches = inRetainedBatches;
    this.config = config;
    if (inCapacity <= 0) {
      Failure.raise("capacity must be > 0");
      throw null;
    }
    if (inRetainedBatches <= 0) {
      Failure.raise("retainedBatches must be > 0");
      throw null;
    }
    // Integer division, e.g. capacity 10 with 3 retained batches gives 3 entries per batch;
    // capacity 2 with 3 retained gives 0 and is rejected below.
    int perBatch = inCapacity / inRetainedBatches;
    if (perBatch <= 0)
      throw new IllegalArgumentException(
        "capacity (" + inCapacity + ") too small for retainedBatches ("
      + inRetainedBatches + ") — per-batch entry budget would be 0");
    // The directory is created only when missing, and failure to create it aborts construction.
    if (!inRoot.exists() && !inRoot.mkdirs()) {
      ConcatFailure.raise("Cannot create ring root dir: ", inRoot.getAbsolutePath());
      throw null;
    }
    this.batchCapacity = perBatch;
    this.batches = new ArrayList<>();
    this.purgeStore = new FileCache(new File(inRoot, ".pending_purge"));
    this.pendingPurge = new LinkedHashSet<>();
    // Must run before the pending set is loaded, because the load is filtered against the ids of
    // the discovered batches.
    openBatches();
    // pendingPurge is recovery metadata (not validity). Entries whose id
    // doesn't match a discovered batch are stale — drop them silently.
    pendingPurge.addAll(loadPending());
    Collection<Integer> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(batches, 10));
    for (Batch batch : batches)
      ids.add(batch.getId());
    // retainAll returns true only when something was removed, so the file is rewritten only then;
    // nulls from unparseable lines are removed too, since they match no id.
    if (pendingPurge.retainAll(IterableOps.toSet(ids)))
      persistPending();
  }
  public final void setBatchIndex(int inBatchIndex) { this.batchIndex = inBatchIndex; }
  public final File getRoot()             { return root; }
  public final int getTotalSize()         { return totalSize; }

  @Override public void setCallback(BatchCallback inCallback) {
    checkOpen();
    for (Batch batch : batches)
      if (!pendingPurge.contains(batch.getId()))
        visitBatch(batch, inCallback);
  }
  /** Called for each batch not pending purge; does nothing by default. */
  public void visitBatch(Batch inBatch, BatchCallback inCallback) {
  }

  // ----- pending-purge accessors -----
  /** Best-effort rewrite of the pending-purge set; deletes the file when the
    * set is empty. Ids that match no discovered batch are dropped by the
    * constructor's retainAll on next open. */
  public final void persistPending() {
    try{
      if (pendingPurge.isEmpty()) {
        purgeStore.delete();
      } else {
        // One id per line in insertion order, e.g. ids 3 and 7 become "3\n7".
        String text = IterableOps.joinToString(IterableOps.takeAll(pendingPurge), "\n", null, null, 0, null, null, 62, null);
        purgeStore.write(text.getBytes(TextCharsets.UTF_8));
      }
    } catch (Exception e) {
      // A write failure is only logged, so the in-memory set and the file can differ until the
      // next successful persist.
      config.error(getClass().getSimpleName(), "failed to persist .pending_purge", e);
    }
  }
  /** Parse pending-purge entries; treat unparseable as empty. */
  public final Set loadPending() {
    byte[] data = purgeStore.read();
    // No data means no pending ids.
    if (data == null) return SetOps.emptySet();
    try {
      String text = new String(data, TextCharsets.UTF_8);
      // Each line is trimmed and parsed to an int; lines that don't parse map to null.
      return SequenceOps.toSet(SequenceOps.map(TextOps.lines(text),
        PendingLineParser.instance));
    } catch (Exception e) {
      config.error(getClass().getSimpleName(), "failed to parse .pending_purge; treating as empty", e);
      return SetOps.emptySet();
    }
  }

  /** Subclass discovers existing batch files in this.root and populates this.batches. */
  public abstract void openBatches();

  /** Seal the current active batch (flush + release file handle). */
  public final void sealLast() 
    throws IOException {
    Batch last = (Batch) IterableOps.lastOrNull(batches);
    if (last != null) {
      FramedFile ff = last.getFramedFile();
      if (ff != null) {
        // Caches the byte length so getContentLength need not reopen the file later.
        last.setLength(ff.length());
        ff.flush();
        ff.close(); // release file handle
        // A null handle marks the batch as sealed, so the next activeBatch call creates a fresh
        // batch.
        last.setFramedFile(null);
      }
    }
  }

  /** Tries to evict every batch; returns true if none is left pending purge. */
  @Override public boolean isReady() {
    checkOpen();
    List<Batch> keep = new ArrayList<>();
    Set<Integer> newPending = new LinkedHashSet<>();
    int keptSize = 0;
    for (Batch b : batches) {
      FramedFile f = b.getFramedFile();
      // Every open handle is closed before canEvict, including for batches that end up pending.
      if (f != null) f.close();
      // Batches that canEvict accepts are collected in keep and then removed from the list.
      if (canEvict(b)) {
        keep.add(b);
        keptSize += b.getSize();
      } else {
        newPending.add(b.getId());
        // Batches that could not be evicted keep their place in the list, without an open handle.
        b.setFramedFile(null);
      }
    }
    batches.removeAll(keep);
    totalSize -= keptSize;
    // write only on change
    boolean changed = !Intrinsics.areEqual(pendingPurge, newPending);
    pendingPurge.clear();
    pendingPurge.addAll(newPending);
    if (changed) persistPending();
    return pendingPurge.isEmpty();
  }

  /** Subclass creates a new Batch file + FramedFile. */
  public abstract Batch createBatch(int inBatchIndex)
    throws IOException;
  @Override public void close() {
    // Repeated calls do nothing; pendingPurge and its file are left as they are.
    if(closed) return;
    for (Batch b : batches) {
      FramedFile f = b.getFramedFile();
      if (f != null) f.close();
    }
    batches.clear();
    totalSize = 0;
    closed = true;
  }
  
  /** Total content length across all batches not pending purge. */
  @Override public long getContentLength()
    throws IOException {
    checkOpen();
    long total = 0;
    for (Batch b : batches) {
      if (pendingPurge.contains(b.getId())) continue;
      FramedFile ff = b.getFramedFile();
      if (ff != null) {
        // An open batch may still grow, so its live length is read instead of the cache.
        total += ff.length();
        continue;
      }
      // Use the cached on-disk byte length instead of opening the file.
      Long cached = b.getLength();
      long content;
      if (cached != null) {
        content = cached;
      } else {
        // Opens the batch only to measure it and closes it again; the result is cached on the
        // batch.
        FramedFile opened = openBatch(b);
        if (opened != null) {
          try {
            content = opened.length();
          } catch (Throwable t) {
            // The handle is closed with the failure as cause before the failure is rethrown.
            ResourceClosing.closeFinally(opened, t);
            throw t;
          }
          ResourceClosing.closeFinally(opened, null);
        } else {
          // A batch that cannot be opened counts as 0 bytes, and that 0 is cached so it is not
          // retried.
          content = 0L;
        }
        b.setLength(content);
      }
      total += content;
    }
    return total;
  }

  @Override public int getStatus() {
    if (batches.isEmpty())
      return 0;
    int active = 0;
    for (Batch b : batches)
      if (!pendingPurge.contains(b.getId()) && ++active < 0)
        CountChecks.throwCountOverflow();
    return active;
  }
  /** Tries to evict inBatch; returns true on success.
    * The base class removes evicted batches and tracks the rest as pending purge. */
  public abstract boolean canEvict(Batch inBatch);
  /** Open a FramedFile for inBatch, or null. Caller is responsible for closing it. */
  public abstract FramedFile openBatch(Batch inBatch)
    throws IOException;

  /** Stream all content of batches not pending purge to an OutputStream. */
  @Override public void copyTo(OutputStream inDestination)
    throws IOException {
    checkOpen();
    for (Batch batch : batches) {
      if (pendingPurge.contains(batch.getId()))
        continue;
      FramedFile ff = batch.getFramedFile();
      if (ff != null) {
        ff.copyTo(inDestination);
      } else {
        // Closed batches are opened only for the copy and closed afterwards, even when the copy
        // throws.
        FramedFile opened = openBatch(batch);
        if (opened != null) {
          try {
            opened.copyTo(inDestination);
          } catch (Throwable t) {
            ResourceClosing.closeFinally(opened, t);
            throw t;
          }
          ResourceClosing.closeFinally(opened, null);
        }
      }
    }
  }

  @Override public boolean isEmpty() {
    // Returns false when closed, when the root is not a readable directory, or when any open
    // handle is invalid.
    if (closed)
      return false;
    if (!root.exists() || !root.isDirectory() || !root.canRead())
      return false;
    for (Batch batch : batches) {
      FramedFile ff = batch.getFramedFile();
      if (ff != null && !ff.isValid())
        return false;
    }
    return true;
  }
  @Override public int getPosition() {
    int sum = 0;
    for (Batch batch : batches)
      if (!pendingPurge.contains(batch.getId()))
        sum += batch.getSize();
    return sum;
  }

  /**
   * Counts pending-purge batches as well.
   */
  @Override public int getLimit() { return batches.size(); }

  public final Batch activeBatch()
    throws IOException {
    Batch last = (Batch) IterableOps.lastOrNull(batches);
    // A new batch is needed when there is none yet, the last one is sealed, or the last one is
    // pending purge.
    if (last == null || last.getFramedFile() == null
      || pendingPurge.contains(last.getId())) {
      last = createBatch(batchIndex);
      batches.add(last);
      // If createBatch throws, nothing is added and the index is unchanged.
      batchIndex++;
    }
    return last;
  }
  public final void setTotalSize(int inTotalSize) { this.totalSize = inTotalSize; }
  public final void checkOpen() {
    if (closed)
      throw new IllegalStateException(getClass().getSimpleName() + " is closed");
  }
  public final void evictOverflow() {
    // Live batches are the total minus pending, e.g. retainedBatches 2 with 4 batches and 1
    // pending gives 3 live, so one eviction is attempted.
    while (batches.size() - pendingPurge.size() > retainedBatches) {
      // Find first active (live) batch — stale batches don't count toward eviction target
      int idx = -1;
      for (int i = 0; i < batches.size(); i++)
        if (!pendingPurge.contains(batches.get(i).getId())) {
          idx = i; break;
        }
      // Returns when no live batch is found.
      if (idx < 0)
        return;
      Batch oldest = batches.get(idx);
      FramedFile ff = oldest.getFramedFile();
      if (ff != null) ff.close();
      boolean evicted = canEvict(oldest);
      // A failed eviction stops the loop, so at most one batch becomes pending per call and the
      // live count may stay above retainedBatches.
      if (!evicted) {
        config.warn(getClass().getSimpleName(), "evict failed for "
          + oldest.getFile() + "; tracking as pending-purge");
        pendingPurge.add(oldest.getId());
        persistPending();
        oldest.setFramedFile(null);
        // Stale batch kept in list
        return;
      }
      // Removed by index, so this is the same live entry that was chosen above.
      batches.remove(idx);
      totalSize -= oldest.getSize();
    }
  }
  public final List<Batch> getBatches() { return batches; }
  @Override public long readAll(Function1 inProducer,
    WriteParams params) 
      throws IOException {
    checkOpen();
    Batch batch = activeBatch();
    FramedFile ff = batch.getFramedFile();
    if (ff == null) {
      StateFailure.raise("active batch must have an open FramedFile");
      return 0L;
    }
    long before = ff.writtenCount();
    ff.append(inProducer);
    // Entries added by this append, taken as the difference of the writer's counter before and
    // after.
    long writtenEntries = ff.writtenCount() - before;
    // With batchCapacity 3, the append that brings the batch to 3 entries seals it, and the next
    // write starts a new batch.
    boolean rotateNow = ff.entryCount() >= batchCapacity;
    if (rotateNow) {
      sealLast();
      evictOverflow();
    }
    return writtenEntries;
  }
  public final Logger3 getConfig() { return config; }
  public static final class Batch {
    public final int id;
    public final File file;
    public FramedFile framedFile;
    public int size;
    /**
     * Cached on-disk byte length; null means it is not yet known.
     */
    public Long length;
    public Batch(int inId, File inFile,
      FramedFile inFramedFile, int inSize,
      Long inLength) {
      this.id = inId;
      this.file = inFile;
      this.framedFile = inFramedFile;
      this.size = inSize;
      this.length = inLength;
    }
    /** Applies defaults for the size (bit 8) and length (bit 0x10) flagged in inMask. */
    public Batch(int inId, File inFile,
      FramedFile inFramedFile, int inSize,
      Long inLength, int inMask, DefaultMarker inMarker) {
      // For example, mask 0x18 sets both bits, giving size 0 and a null length whatever was
      // passed.
      this(inId, inFile, inFramedFile, (inMask & 8) != 0 ? 0 : inSize,
        (inMask & 0x10) != 0 ? null : inLength);
    }
    public final int getSize() { return size; }
    public final void setFramedFile(FramedFile f) { this.framedFile = f; }
    public final void setLength(Long length) { this.length = length; }
    public final FramedFile getFramedFile() { return framedFile; }
    public final File getFile() { return file; }
    public final Long getLength() { return length; }
    public final int getId() { return id; }
  }
  public static final class Companion {
    public Companion() {}
    public Companion(DefaultMarker inMarker) {
      this();
    }
  }
}
