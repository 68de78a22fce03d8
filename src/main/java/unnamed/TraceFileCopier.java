/*
 * Copies an input stream into a fixed target file, replacing its contents because FileOutputStream
 * is opened without append. Only the output stream is closed here; the input stream is left open.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TraceFileCopier extends Lambda implements Function1 {
   public final File targetFile;

   public TraceFileCopier(File targetFile) {
      super(1);
      this.targetFile = targetFile;
   }

   public final void copyStreamTo(InputStream stream) {
      try {
         FileOutputStream output = new FileOutputStream(this.targetFile);
         try {
            IoStreams.copyTo(stream, output, 0, 2, null);
         } catch (Throwable e) {
            // On a copy failure the output is closed with the failure passed to Closeables.close
            // before the failure propagates; the success path closes it with null.
            try {
               throw e;
            } finally {
               Closeables.close(output, e);
            }
         }
         Closeables.close(output, null);
      } catch (Throwable thrown) {
         // Rethrown through sneakyThrow so checked IOExceptions can pass through invoke, which
         // cannot declare them.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public Object invoke(Object o) {
      copyStreamTo((InputStream) o);
      return Unit.INSTANCE;
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
