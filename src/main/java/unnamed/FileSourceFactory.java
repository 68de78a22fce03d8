/*
 * Creates TombstoneStore instances for a file, all sharing one crash reporter. create passes 2 as
 * the first constructor argument and createForFile passes 1. Null arguments are rejected through
 * getClass().
 */
package unnamed;

import java.io.File;

public final class FileSourceFactory implements FileStoreFactory {
   public final CrashReporter source;

   public FileSourceFactory(CrashReporter source) {
      source.getClass();
      this.source = source;
   }

   @Override
   public FileStore create(File tombstone) {
      tombstone.getClass();
      return new TombstoneStore(2, tombstone, this.source);
   }

   public FileHandle createForFile(File file) {
      file.getClass();
      return new TombstoneStore(1, file, this.source);
   }
}
