/*
 * Holds the parts of an envelope: type, writer, context, idempotency key, priority and an optional
 * fence. The five required parts are null-checked at construction. Equality, hashing and the
 * string form cover every stored field plus a dependents slot that is always null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Envelope {
    public final EnvelopeType type;
    public final EnvelopeWriteBlock writer;
    public final EnvelopeContext context;
    public final EnvelopeMetadata3 idempotencyKey;
    public final Priority priority;
    public final Fence fence;

    // The dependents argument is not stored; it is always reported as null.
    public Envelope(EnvelopeType type, EnvelopeWriteBlock writer,
      EnvelopeContext context,
      EnvelopeMetadata3 idempotencyKey,
      EnvelopeDependents dependents,
      Priority priority,
      Fence fence) {

        // Calling getClass on a null argument throws NullPointerException, so a missing required
        // part fails here. Fence is not checked and may be null.
        type.getClass();
        writer.getClass();
        context.getClass();
        idempotencyKey.getClass();
        priority.getClass();

        this.type = type;
        this.writer = writer;
        this.context = context;
        this.idempotencyKey = idempotencyKey;
        this.priority = priority;
        this.fence = fence;
  }

  public final EnvelopeContext getContext() {
    return this.context;
  }

  public final EnvelopeDependents getDependents() {
    return null;
  }

  public final Fence getFence() {
    return this.fence;
  }

  public final EnvelopeMetadata3 getIdempotencyKey() {
    return this.idempotencyKey;
  }


  public final Priority getPriority() {
    return this.priority;
  }

  public final EnvelopeType getType() {
    return this.type;
  }

  public final EnvelopeWriteBlock getWriter() {
    return this.writer;
  }


  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof Envelope)) {
      return false;
    } else {
      Envelope envelope = (Envelope)other;
      // Type and priority are compared by reference. The other fields go through
      // Intrinsics.areEqual, which treats two nulls as equal.
      if (this.type != envelope.type) {
        return false;
      } else if (!Intrinsics.areEqual(this.writer, envelope.writer)) {
        return false;
      } else if (!Intrinsics.areEqual(this.context, envelope.context)) {
        return false;
      } else if (!Intrinsics.areEqual(this.idempotencyKey, envelope.idempotencyKey)) {
        return false;
      } else if (!Intrinsics.areEqual(null, null)) {
        return false;
      } else if (this.priority != envelope.priority) {
        return false;
      } else {
        return Intrinsics.areEqual(this.fence, envelope.fence);
      }
    }
  }

  @Override
  public int hashCode() {
    int result = this.type.hashCode();
    result = result * 31 + this.writer.hashCode();
    result = result * 31 + this.context.hashCode();
    result = result * 31 + this.idempotencyKey.hashCode();
    // The always-null dependents contribute 0.
    result = result * 961 + this.priority.hashCode();
    // A null fence contributes 0, matching equals, which accepts two null fences.
    result = result * 31 + (this.fence == null ? 0 : this.fence.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "Envelope(type=" + this.type + ", writer=" + this.writer + ", context=" + this.context + ", idempotencyKey=" + this.idempotencyKey + ", dependents=" + null + ", priority=" + this.priority + ", fence=" + this.fence + ")";
  }

}
