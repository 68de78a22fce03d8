/*
 * Manages one directory of files under an existing parent. The constructor checks the path,
 * creates the directory when it is missing, deletes leftover temporary files, and then records how
 * many regular non-temporary files remain and their combined byte size. forEachFile walks those
 * files in name order, splitting each name at its last dot; clear empties the directory and zeroes
 * both counters. The counters are set only by the constructor and by clear, so files added or
 * removed later are not reflected.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.text.StringsKt;

/**
 * A directory of files. Leftover temporary files are deleted when it is opened,
 * and the number and total size of the remaining files are recorded.
 */
public final class ScreenshotPartition {

    public final File dir;
    public int fileCount;
    public long totalSize;

    /**
     * The checks run in order: missing parent, parent not an existing directory, path that is a
     * regular file, then creation failure. Each one ends construction with an exception.
     */
    public ScreenshotPartition(File directory) {
      super();
      directory.getClass();
      this.dir = directory;
      var parent = directory.getParentFile();
      if (parent == null) {
         Failures.fail("CargoDirectory: dir must have a parent directory (got ", directory.getAbsolutePath(), 41);
         throw null;
      } else if (!parent.exists() || !parent.isDirectory()) {
         Failures.fail("CargoDirectory: parent must exist and be a directory (got ", parent.getAbsolutePath(), 41);
         throw null;
      } else if (directory.isFile()) {
         Failures.fail("CargoDirectory: dir must not resolve to a regular file (got ", directory.getAbsolutePath(), 41);
         throw null;
      } else {
         if (!directory.exists() && !directory.mkdirs()) {
            ErrorLog.log("CargoDirectory: failed to create directory ", directory.getAbsolutePath());
            throw null;
         }

         // Temporary files are collected first and deleted afterwards. A failed delete is ignored,
         // and such a file is still left out of the count below because of its name.
         File[] existing = directory.listFiles();
         if (existing != null) {
            ArrayList tempFiles = new ArrayList();
            int count = existing.length;

            for(int index = 0; index < count; ++index) {
               File file = existing[index];
               String name = file.getName();
               name.getClass();
               if (this.isTempName(name)) {
                  tempFiles.add(file);
               }
            }

            Iterator iterator = ((List)tempFiles).iterator();

            while(iterator.hasNext()) {
               ((File)iterator.next()).delete();
            }
         }

         // Subdirectories pass the name filter, so isFile drops them here, and the count and size
         // cover regular files only. A null listing is treated as an empty directory.
         File[] candidates = directory.listFiles((java.io.FilenameFilter) ((file, name) -> isCargoFile(this, file, name)));
         if (candidates == null) {
            candidates = new File[0];
         }

         ArrayList<File> files = new ArrayList<>();
         int count = candidates.length;

         for(int index = 0; index < count; ++index) {
            File candidate = candidates[index];
            if (candidate.isFile()) {
               files.add(candidate);
            }
         }

         this.fileCount = files.size();
         long total = 0L;

         for (File file : files) {
            total += file.length();
         }

         this.totalSize = total;
      }
   }

   public static final boolean isCargoFile(ScreenshotPartition partition, File file, String name) {
      partition.getClass();
      name.getClass();
      return !partition.isTempName(name);
   }

   public static final boolean isVisibleFile(ScreenshotPartition partition, File file, String name) {
      partition.getClass();
      name.getClass();
      return !partition.isTempName(name);
   }

   public final int getFileCount() {
      return this.fileCount;
   }

   /** Passes each non-temporary file, sorted by name, to the visitor as base name, extension and file. */
   public final void forEachFile(BatchEntryVisitor visitor) {
      visitor.getClass();
      // If listing fails, nothing is visited and the failure is only logged.
      File[] listed = this.dir.listFiles((java.io.FilenameFilter) ((file, name) -> isVisibleFile(this, file, name)));
      if (listed != null) {
         Collection files = (Collection)(new ArrayList());
         int count = listed.length;

         for(int index = 0; index < count; ++index) {
            File entry = listed[index];
            if (entry.isFile()) {
               files.add(entry);
            }
         }

         List<File> nonTemp = CollectionsKt.sortedWith((Iterable<? extends File>) files, new FileNameComparator());
         Iterator<File> iterator;
         File file;
         String baseName;
         String extension;

         iterator = nonTemp.iterator();
         while (iterator.hasNext()) {
            file = iterator.next();
            String name = file.getName();

            name.getClass();
            // Only a dot after the first character splits the name. "shot.v2.png" gives base
            // "shot.v2" and extension "png", while ".hidden" or "notes" keep the whole name with
            // an empty extension.
            int dotIndex = StringIndexUtils.lastIndexOf((CharSequence) name, '.', 0, false, 6, null);
            if (dotIndex > 0) {
               name = file.getName();
               name.getClass();
               baseName = name.substring(0, dotIndex);
            } else {
               baseName = file.getName();
            }

            if (dotIndex > 0) {
               name = file.getName();
               name.getClass();
               extension = name.substring(dotIndex + 1);
            } else {
               extension = "";
            }

            baseName.getClass();
            visitor.invoke(baseName, extension, file);
         }
      } else {
         ErrorLog.log("CargoDirectory: failed to list ", this.dir.getAbsolutePath());
      }
   }

   /** A temporary name has at least two dots, does not start with one and ends with ".tmp". */
   public final boolean isTempName(String name) {
      // For "img.1.tmp" the first dot is at 3 and the last at 5, so it is temporary. "img.tmp" has
      // only one dot and ".x.tmp" starts with a dot, so neither is temporary.
      int firstDot = StringIndexUtils.indexOf((CharSequence) name, '.', 0, false, 6, null);
      int lastDot = StringIndexUtils.lastIndexOf((CharSequence) name, '.', 0, false, 6, null);
      return firstDot > 0 && lastDot > firstDot && StringsKt.endsWith(name, ".tmp", false);
   }

   public final long getTotalSize() {
      return this.totalSize;
   }

   public final boolean isAvailable() {
      return this.dir.exists() && this.dir.isDirectory() && this.dir.canRead();
   }

   /**
    * Deletes only the direct entries; a non-empty subdirectory cannot be removed by File.delete
    * and makes the result false. The counters are zeroed even when some deletions fail, and a
    * listing failure returns false without touching them.
    */
   public final boolean clear() {
      File[] files = this.dir.listFiles();
      if (files == null) {
         return false;
      }
      boolean allDeleted = true;

      for (File file : files) {
         if (!file.delete() && file.exists()) {
            allDeleted = false;
         }
      }

      this.fileCount = 0;
      this.totalSize = 0L;
      return allDeleted;
   }
}
