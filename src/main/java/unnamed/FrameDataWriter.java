/*
 * A BoundedRepeatNode whose rule multiplies the incoming BitVector by the negated maximum, using
 * the inherited math context, and then clamps the result with applyLimits. hasPosition is true
 * when either scale or max count differs from -1.
 */
package unnamed;

public class FrameDataWriter extends BoundedRepeatNode {

  public FrameDataWriter(RepeatOptions options) {
    super(options);
  }

  public static FrameDataWriter create(RepeatOptions options) {
    return new FrameDataWriter(options);
  }

  public static boolean hasPosition(WriterOptions repeatOptions) {
    return (repeatOptions.getScale() != -1 || repeatOptions.getMaxCount() != -1);
  }

  @Override
  public void applyRule(BitVector leftValue) {
    leftValue.multiply(-maximum, mathContext);
    applyLimits(leftValue);
  }

  public interface WriterOptions extends RepeatOptions {}
}
