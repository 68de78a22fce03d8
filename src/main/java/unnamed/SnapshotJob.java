/*
 * Repeating task that rebuilds a snapshot file from the previous one and writes it to a directory
 * taken from Environment3. execute wraps getSnapshot in a SnapshotFunction and passes it to
 * persistSnapshot. persistSnapshot moves the current file to the old slot, feeds the old file's
 * JSON to the function, and writes the result as the new current file. SnapshotDirs.resolver
 * supplies both file paths. Factory builds the Environment3 and returns a
 * TerminationSnapshotCaptor or an AsyncCacheStore, chosen by FeatureFlags2.
 */
package unnamed;

import ai.belmetor.commons.caching.FileCacheDirectory;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public abstract class SnapshotJob extends RepeatingTask {
   public final Environment3 environment;
   public static final SnapshotJob.Companion Companion = new SnapshotJob.Companion();

   @Override
   public final int getId() {
      return 2;
   }

   @Override
   public final long getPeriod() {
      return 2L;
   }

   public abstract Snapshot getSnapshot(Context context, JSONObject cachedSnapshot);

   @Override
   public final void execute() {
      // Skipped when the running thread is already interrupted, so no file is moved.
      if (!Thread.currentThread().isInterrupted()) {
         this.persistSnapshot(new SnapshotFunction(this));
      }

   }

   // Moves the current snapshot aside, writes a new one built from the previous snapshot, then deletes the previous one.
   public final void persistSnapshot(Function2 getSnapshot) {
      File dir = this.environment.getDirectory();
      if (dir != null) {
         SnapshotDirs.SnapshotDirResolver resolver = SnapshotDirs.resolver;
         File current = resolver.currentSnapshotFile(dir);
         boolean exists = current.exists();
         File old = null;
         if (!exists) {
            current = null;
         }

         if (current != null) {
            // The rename must come first, because oldSnapshotFile below then points at the
            // previous snapshot, whose JSON becomes getSnapshot's cached argument.
            resolver.renameToOld(current);
         }

         Context context = this.environment.getContext();
         if (context != null) {
            if ((dir.exists() ? dir : null) == null) {
               dir.mkdirs();
               Unit unit = Unit.INSTANCE;
            }

            File cachedSnapshot = resolver.oldSnapshotFile(dir);
            if (cachedSnapshot == null || !cachedSnapshot.exists()) {
               cachedSnapshot = null;
            }

            // cached is null on the first run or when no previous file exists, and getSnapshot
            // receives that null.
            JSONObject cached = cachedSnapshot != null ? JsonFileUtil.readJson(cachedSnapshot) : null;
            JsonFileUtil.writeText(resolver.currentSnapshotFile(dir), String.valueOf(((Snapshot)getSnapshot.invoke(context, cached)).toJson()));
         }

         File previous = resolver.oldSnapshotFile(dir);
         if (previous != null && previous.exists()) {
            old = previous;
         }

         // The old file is deleted as the last step, after any write above.
         if (old != null) {
            old.delete();
         }
      }
   }

   public SnapshotJob(Environment3 environment) {
      // The executor taken from the environment is passed to RepeatingTask before the field is
      // set.
      super(environment.getExecutor());
      this.environment = environment;
   }

   public static final class Companion {
      public Companion() {
      }
   }

   public static final class Factory {
      public static final SnapshotJob.Factory INSTANCE = new SnapshotJob.Factory();

      // Bits of the mask select the defaults: 1 context, 2 file directory, 4 executor.
      public static CacheStore createWithDefaults(SnapshotJob.Factory factory, Function0 contextProvider, Function0 directoryProvider,
            ScheduledExecutorService executor, int mask, Object marker) {
         // The context default calls getAppCtx on each get. For the directory default, the
         // FileCacheDirectory is fetched once here and getFileDirectory is called on each get. For
         // example, mask 5 takes the default context and executor but keeps the given
         // directoryProvider.
         return factory.create((mask & 1) != 0
               ? new zc6(ServiceProvider.INSTANCE, ServiceProvider.class, "appCtx", "getAppCtx()Landroid/content/Context;", 0) {
            @Override
            public Object get() {
               return ((ServiceProvider) receiver).getAppCtx();
            }
         } : contextProvider, (mask & 2) != 0
               ? new zc6(ServiceProvider.INSTANCE.getFileCacheDirectory(), FileCacheDirectory.class, "fileDirectory",
               "getFileDirectory()Ljava/io/File;", 0) {
            @Override
            public Object get() {
               return ((FileCacheDirectory) receiver).getFileDirectory();
            }
         } : directoryProvider, (mask & 4) != 0 ? ServiceProvider.INSTANCE.getScheduledExecutor() : executor);
      }

      public final CacheStore create(Function0 contextProvider, Function0 directoryProvider, ScheduledExecutorService executor) {
         Environment3 environment = new Environment3(contextProvider, directoryProvider, executor);
         // Both branches share the same environment, and the AsyncCacheStore branch also gets the
         // ordered executor.
         if (FeatureFlags2.isEnabled()) {
            return new TerminationSnapshotCaptor(environment);
         }
         return new AsyncCacheStore(environment, ServiceProvider.INSTANCE.getOrderedExecutor());
      }
   }
}
