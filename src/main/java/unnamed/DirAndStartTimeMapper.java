/*
 * Function object that forwards each File to the given AnrMigrator's toDirAndStartTime, so migrate
 * can map session directories to pairs of directory and start time.
 */
package unnamed;

import kotlin.Pair;
import java.io.File;
import kotlin.jvm.functions.Function1;

public final class DirAndStartTimeMapper extends FunctionReferenceImpl implements Function1 {
   public DirAndStartTimeMapper(Object receiver) {
      super(1, receiver, AnrMigrator.class, "toDirAndStartTime", "toDirAndStartTime(Ljava/io/File;)Lkotlin/Pair;", 0);
   }

   public final Pair invoke(File file) {
      return ((AnrMigrator) receiver).toDirAndStartTime(file);
   }

   @Override
   public Object invoke(Object o) {
      return invoke((File) o);
   }
}
