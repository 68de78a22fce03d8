/*
 * Value type naming a storage segment by a bucket number and a name; equality and hashing use
 * both. The constructor accepts only bucket 1 or 2 and a non-blank name, so every instance,
 * including the six shared constants, satisfies those rules.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SegmentId {
   public final String name;
   /**
    * Only 1 or 2 after construction.
    */
   public final int bucket;
   public static final SegmentId breadcrumbs;
   public static final SegmentId telemetry;
   public static final SegmentId multipurpose;
   public static final SegmentId screenshots;
   public static final SegmentId logs;
   /**
    * Shares the name "SCREENSHOTS" with screenshots but uses bucket 2, so the two are not equal.
    */
   public static final SegmentId tombstoneScreenshots;
   public static final SegmentId.Companion Companion = new SegmentId.Companion((DefaultConstructorMarker)null);

   public final String getName() {
      return this.name;
   }

   public SegmentId(int bucket, String name) {
      this.name = name;
      this.bucket = bucket;
      // 1 is the live bucket, 2 the tombstone bucket.
      if (this.bucket != 1 && this.bucket != 2) {
         ArgumentChecks.failWith("SegmentId.bucket must be LogicalBucket.LIVE or LogicalBucket.TOMBSTONE; got ", this.bucket);
         throw null;
      }
      // A blank name fails only after the bucket has passed.
      if (StringChecks.isBlank(this.name)) {
         Preconditions.fail("SegmentId.name must not be blank");
         throw null;
      }
   }

   @Override
   public String toString() {
      // For example, logs prints as "SegmentId(bucket=2, name=LOGS)".
      return "SegmentId(bucket=" + this.bucket + ", name=" + this.name + ")";
   }

   @Override
   public int hashCode() {
      // Integer.hashCode returns the int itself, so bucket 1 gives 31 plus the name's hash and
      // bucket 2 gives 62 plus it.
      int result = Integer.hashCode(this.bucket);
      result = result * 31 + this.name.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SegmentId)) {
         return false;
      } else {
         SegmentId segmentId = (SegmentId)other;
         // The bucket is compared first, so screenshots and tombstoneScreenshots differ even
         // though their names match.
         if (this.bucket != segmentId.bucket) {
            return false;
         } else {
            return Intrinsics.areEqual(this.name, segmentId.name);
         }
      }
   }

   static {
      // Built in order during class initialization; each passes the constructor checks.
      breadcrumbs = new SegmentId(1, "BREADCRUMBS");
      telemetry = new SegmentId(1, "TELEMETRY");
      multipurpose = new SegmentId(1, "MULTIPURPOSE");
      screenshots = new SegmentId(1, "SCREENSHOTS");
      logs = new SegmentId(2, "LOGS");
      tombstoneScreenshots = new SegmentId(2, "SCREENSHOTS");
   }

   /**
    * Holds no members beyond its constructors.
    */
   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
