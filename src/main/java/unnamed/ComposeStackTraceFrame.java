/*
 * Immutable value pairing an int group key with optional source info and an optional group offset.
 * It has Kotlin data-class behaviour: copy, equality over all three fields, matching hashing and a
 * readable string form.
 */
package unnamed;

public final class ComposeStackTraceFrame {
   public final int groupKey;
   public final SourceInfo sourceInfo;
   public final Integer groupOffset;

   public ComposeStackTraceFrame(int groupKey, SourceInfo sourceInfo, Integer groupOffset) {
      this.groupKey = groupKey;
      this.sourceInfo = sourceInfo;
      this.groupOffset = groupOffset;
   }

   public final int getGroupKey() {
      return this.groupKey;
   }

   public final SourceInfo getSourceInfo() {
      return this.sourceInfo;
   }

   public final Integer getGroupOffset() {
      return this.groupOffset;
   }

   public final ComposeStackTraceFrame copy(int groupKey, SourceInfo sourceInfo, Integer groupOffset) {
      return new ComposeStackTraceFrame(groupKey, sourceInfo, groupOffset);
   }

   /**
    * Each set bit in mask replaces the matching argument with this frame's own field: bit 1
    * groupKey, bit 2 sourceInfo, bit 4 groupOffset. For example, mask 6 keeps only the passed
    * groupKey and takes the other two from the frame. The last parameter is ignored.
    */
   public static ComposeStackTraceFrame copy$default(ComposeStackTraceFrame frame, int groupKey, SourceInfo sourceInfo, Integer groupOffset, int mask, Object unused) {
      if ((mask & 1) != 0) {
         groupKey = frame.groupKey;
      }

      if ((mask & 2) != 0) {
         sourceInfo = frame.sourceInfo;
      }

      if ((mask & 4) != 0) {
         groupOffset = frame.groupOffset;
      }

      return frame.copy(groupKey, sourceInfo, groupOffset);
   }

   @Override
   public String toString() {
      return "ComposeStackTraceFrame(groupKey=" + this.groupKey + ", sourceInfo=" + this.sourceInfo + ", groupOffset=" + this.groupOffset + ")";
   }

   @Override
   public int hashCode() {
      // Combines the fields with the usual multiplier of 31, and a null field adds 0, so frames
      // that equals treats as equal get equal hashes.
      int result = Integer.hashCode(this.groupKey);
      result = result * 31 + (this.sourceInfo == null ? 0 : this.sourceInfo.hashCode());
      result = result * 31 + (this.groupOffset == null ? 0 : this.groupOffset.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ComposeStackTraceFrame)) {
         return false;
      } else {
         ComposeStackTraceFrame frame = (ComposeStackTraceFrame)other;
         // The int key is compared first, directly, and the two nullable fields go through
         // Intrinsics.areEqual.
         if (this.groupKey != frame.groupKey) {
            return false;
         } else if (!Intrinsics.areEqual(this.sourceInfo, frame.sourceInfo)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.groupOffset, frame.groupOffset);
         }
      }
   }
}
