/*
 * Immutable value that pairs an optional report tied to a process with a list of unattributed
 * entries, and compares, hashes and prints by those two fields.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class DetectionResult {

  public final BaseReport attributedToProcess;
  public final List unattributed;

  public final BaseReport getAttributedToProcess() {
    return this.attributedToProcess;
  }

  public final List getUnattributed() {
    return this.unattributed;
  }

  public DetectionResult(BaseReport attributedToProcess,
      List unattributed) {
    this.attributedToProcess = attributedToProcess;
    this.unattributed = unattributed;
  }

  @Override
  public String toString() {
    return "DetectionResult(attributedToProcess=" + this.attributedToProcess + ", unattributed=" + this.unattributed + ")";
  }

  @Override
  public int hashCode() {
    BaseReport report = this.attributedToProcess;
    // A null report counts as 0, so the hash is 31 times the report's hash plus the list's hash;
    // with a null report it is just the list's hash.
    int result = (report != null ? report.hashCode() : 0) * 31;
    return result + this.unattributed.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    // The same reference is equal at once; otherwise both fields must match under Kotlin's
    // null-tolerant equality, so two null reports count as equal.
    if (this != other) {
      if (!(other instanceof DetectionResult)) {
        return false;
      }

      DetectionResult that = (DetectionResult)other;
      if (!Intrinsics.areEqual(this.attributedToProcess, that.attributedToProcess)) {
        return false;
      }

      if (!Intrinsics.areEqual(this.unattributed, that.unattributed)) {
        return false;
      }
    }

    return true;
  }
}
