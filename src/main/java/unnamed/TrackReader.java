/*
 * Declares the contract for readers that are set up with initialize, cleared with reset and fed
 * through readFrom, along with small value types they use. IdGenerator builds numeric and string
 * ids. TrackDescriptor and SchemeData hold per-track details, and ReaderFactory creates a reader
 * from a stream type and a descriptor.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Collections;
import java.util.List;

public interface TrackReader {
   void initialize(n68 timestampAdjuster, TrackingListener listener, TrackReader.IdGenerator idGenerator);

   void reset();

   void readFrom(hk5 data, int flags) throws ParseException;

   public static final class IdGenerator {
      public final String prefix;
      public final int start;
      public final int step;
      public String idString;
      public int currentId;

      public IdGenerator(int firstId, int incrementBy) {
         // Integer.MIN_VALUE as sessionId means no session, which gives an empty prefix.
         this(Integer.MIN_VALUE, firstId, incrementBy);
      }

      public IdGenerator(int sessionId, int firstId, int incrementBy) {
         this.prefix = sessionId != Integer.MIN_VALUE ? sessionId + "/" : "";
         this.start = firstId;
         this.step = incrementBy;
         // Integer.MIN_VALUE marks that no id has been generated yet.
         this.currentId = Integer.MIN_VALUE;
         this.idString = "";
      }

      public void generateNewId() {
         // The first call yields start and later calls add step, so IdGenerator(3, 1, 8) gives ids
         // 1, 9, 17 and strings "3/1", "3/9", "3/17".
         this.currentId = this.currentId == Integer.MIN_VALUE ? this.start : this.currentId + this.step;
         this.idString = this.prefix + this.currentId;
      }

      public String getIdString() {
         this.ensureIdGenerated();
         return this.idString;
      }

      public int getId() {
         this.ensureIdGenerated();
         return this.currentId;
      }

      public final void ensureIdGenerated() {
         if (this.currentId == Integer.MIN_VALUE) {
            // Both getters come here, so reading an id before generateNewId reaches Checks.fail.
            Checks.fail("generateNewId() must be called before retrieving ids.");
         }

      }
   }

   public static final class TrackDescriptor {
      public final int type;
      public final String language;
      public final int channels;
      public final List labels;
      public final byte[] extraData;

      public TrackDescriptor(int type, String language, int channels, List labels, byte[] extraData) {
         this.type = type;
         this.language = language;
         this.channels = channels;
         // Null labels become an empty list. Otherwise the list is wrapped read-only, as a view
         // that still shows later changes to the passed list.
         this.labels = labels == null ? Collections.emptyList() : Collections.unmodifiableList(labels);
         this.extraData = extraData;
      }

      public int getMaxInputSize() {
         // Only channels 2 and 3 give a size, 2048 and 512 respectively, and any other value gives
         // 0.
         switch(this.channels) {
         case 2:
            return 2048;
         case 3:
            return 512;
         default:
            return 0;
         }
      }
   }

   public interface ReaderFactory {
      SparseArray getFactories();

      TrackReader createReader(int streamType, TrackReader.TrackDescriptor descriptor);
   }

   public static final class SchemeData {
      public final String mimeType;
      public final int flags;
      public final byte[] data;

      public SchemeData(String mimeType, int flags, byte[] data) {
         this.mimeType = mimeType;
         this.flags = flags;
         // The array is stored as given, without a copy.
         this.data = data;
      }
   }
}
