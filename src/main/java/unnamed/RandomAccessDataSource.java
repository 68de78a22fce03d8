/*
 * Adapts a RandomAccessFile to DataSource3. Positioned reads seek, then loop until the requested
 * length is filled or the file ends, while size and close go straight to the file. All three
 * methods synchronize on the instance, because seek and read share one file pointer and must not
 * interleave across threads.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessDataSource extends DataSource3 {
   public final RandomAccessFile file;

   public RandomAccessDataSource(boolean shouldDrainBeforeClose, RandomAccessFile file) {
      super(shouldDrainBeforeClose);
      this.file = file;
   }

   @Override
   public synchronized int protectedRead(long pos, byte[] buffer, int offset, int length) {
      try {
         this.file.seek(pos);
         int totalReadBytes = 0;

         do {
            if (totalReadBytes >= length) {
               return totalReadBytes;
            }

            int bytesRead = this.file.read(buffer, offset + totalReadBytes, length - totalReadBytes);
            if (bytesRead == -1) {
               // Reaching end of file before any byte is read returns -1. After a partial read,
               // the partial count is returned: for example, 10 bytes requested with 4 left gives
               // 4.
               if (totalReadBytes == 0) {
                  totalReadBytes = -1;
               }
               break;
            }

            totalReadBytes += bytesRead;
         } while(true);

         return totalReadBytes;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public synchronized long protectedSize() throws IOException {
      return this.file.length();
   }

   @Override
   public synchronized void protectedClose() {
      try {
         this.file.close();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
