/*
 * Answers one boolean check over a span of a character sequence.
 */
package unnamed;

public interface RtlDetector
{
	boolean isRtl(CharSequence sequence, int start, int length);
}
