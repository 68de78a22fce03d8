/*
 * Decides once per process whether the PHOENIX or LEGACY ArchType applies, and keeps one shared
 * ArchResolver. initArchiveFile must run before the first getArchType call. archTypeLazy runs
 * detectArchType a single time and caches the answer, so a path set later, or a file created
 * later, does not change the result.
 */
package unnamed;

import ai.belmetor.library.internal.trunkmanagement.TrunkFlags;
import ai.belmetor.library.networkv2.request.Constants;

import android.content.Context;

import java.io.File;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ArchRegistry {

  public static final ArchRegistry INSTANCE = new ArchRegistry();
  public static volatile File archiveFile;
  public static volatile ArchResolver repository;
  public static final Lazy<ArchType> archTypeLazy = LazyKt.lazy(ArchTypeInitializer.INSTANCE);

  public static final void initArchiveFile(Context context) {
    File filesDir = context != null ? context.getFilesDir() : null;
    if (filesDir == null) {
      return;
    }

    // A null context or a null files directory leaves archiveFile null, and detectArchType then
    // returns LEGACY.
    archiveFile = new File(filesDir, "belmetor-arch/phoenix.arch");
  }

  public static final ArchType getArchType(){
     return INSTANCE.getArchTypeLazy();
  }

  public static final ArchResolver getRepository(final Context context, final String appToken){
    ArchResolver instance = repository;
    // Double-checked locking on the volatile field. The unlocked read skips the lock once the
    // resolver is set, and the second read inside the lock stops two threads from each building
    // one. The first caller's context and appToken decide the resolver, and later arguments are
    // ignored.
    if (instance == null) {
      synchronized (INSTANCE) {
        instance = repository;
        if (instance == null) {
          instance = createRepository(context, appToken);
          repository = instance;
        }
      }
    }
    return instance;
  }

  public final ArchType getArchTypeLazy() {
    return (ArchType) archTypeLazy.getValue();
  }

  public static final ArchResolver createRepository(final Context context, final String appToken){
    return new PhoenixEnablementProvider(Constants.HOST,appToken,"19.10.0","android",
                                     new File(context.getFilesDir(),"belmetor-arch/phoenix.arch"),
                                    new File(context.getFilesDir(),"belmetor-arch/phoenix.rollout"),
                                    null,
                                     null,null,448,null);
  }


  /** Phoenix is used only when the flag is on and the arch file exists. */
  public static final ArchType detectArchType() {
    if (TrunkFlags.INSTANCE.getPhoenixArch()) {
      File file = archiveFile;
      if (file != null) {
        if (file.exists()) {
          return ArchType.PHOENIX;
        }
      }
    }

    return ArchType.LEGACY;
  }
}
