/*
 * Declares prefixed text sequences that report their text, prefix and length and can be matched
 * against a text source between start and end offsets.
 */
package unnamed;

public interface PrefixedSequence {

    public interface Configurable extends SequenceCallback {
        PrefixedSequence withCase(boolean enabled);
    }

    /**
     * Base implementation: accept appends the sequence itself to the output sink, and withCase
     * ignores its flag and returns the same instance.
     */
    public static abstract class AbstractPrefixedSequence extends BaseDecoder.BaseEntry implements PrefixedSequence, PrefixedSequence.Configurable {
        @Override
        public void accept(BitVector bitVector, OutputSink outputSink) {
            outputSink.append(this);
        }

        @Override
        public PrefixedSequence withCase(boolean enabled) {
            return this;
        }
    }

    /**
     * Marker subtype that adds no members.
     */
    public interface PrefixedSequenceMarker extends PrefixedSequence {
    }

    boolean isEmpty();

    String getText();

    String getPrefix();

    int matchAt(TextSource source, int start, int end);

    int length();
}
