/*
 * Pads formatted output to a minimum width by inserting copies of a padding string at one of four
 * positions around the prefix and suffix. create builds one from a Config, and the constructor
 * replaces unset values with a width of 10, a single space and BEFORE_PREFIX. apply computes how
 * many copies are needed, inserts them either before or after delegating the actual write to the
 * OutputSink, and returns the total length added.
 */
package unnamed;

public class PaddingFormatter implements BaseDecoder.Modifier {

    public static BaseDecoder.Modifier create(Config config) {
        return new PaddingFormatter(config.getWidth(), config.getPadding(), config.getPosition());
    }

    public static boolean hasWidth(Config config) {
        return config.getWidth() != 0;
    }

    public final int width;

    public final String padding;

    public final Position position;

    public PaddingFormatter(int width, String padding, Position position) {
        // A width of 0 or less becomes 10, so hasWidth reporting false for a Config still yields
        // width 10 if create is called anyway.
        this.width = width <= 0 ? 10 : width;
        this.padding = padding == null ? " " : padding;
        this.position = position == null ? Position.BEFORE_PREFIX : position;
    }

    @Override
    public int apply(OutputSink sink, OutputBuffer output, int start, int end) {

        // Example: width 10, content from start 2 to end 6 (4 characters) and an affix length of 2
        // give padLength 4; a padLength of 0 or less writes the content with no padding.
        int padLength = this.width - (end - start) - sink.getAffixLength();
        if (padLength <= 0) {
            return sink.write(output, start, end);
        }

        int length = 0;
        if (this.position == Position.AFTER_PREFIX) {
            length += insertPadding(padLength, output, start);
        } else if (this.position == Position.BEFORE_SUFFIX) {
            length += insertPadding(padLength, output, end);
        }
        // Padding inserted at start or end before the write lengthens the range, so end is shifted
        // by the inserted length for the sink to cover it.
        length += sink.write(output, start, end + length);

        if (this.position == Position.BEFORE_PREFIX) {
            length += insertPadding(padLength, output, start);
        } else if (this.position == Position.AFTER_SUFFIX) {
            // After the write, the content's end has moved by everything added so far, so the
            // suffix-side padding is inserted at end + length.
            length += insertPadding(padLength, output, end + length);
        }
        return length;
    }

    /**
     * padlen counts copies, not characters: with padding "ab" and padlen 3 the string is inserted
     * three times at the same index and 6 is returned.
     */
    public final int insertPadding(int padlen, OutputBuffer output, int index) {
        for (int i = 0; i < padlen; ++i) {
            output.insert(index, padding, null);
        }
        return padding.length() * padlen;
    }

    @Override
    public void export(Result2 out) {
        out.setWidth(this.width);
        out.setPadding(this.padding);
        out.setPosition(this.position);
    }

    public interface Config {
        String DEFAULT_PADDING = null;

        Position DEFAULT_POSITION = null;

        String getPadding();

        int getWidth();

        Position getPosition();
    }

    public enum Position {
        BEFORE_PREFIX,

        AFTER_PREFIX,

        BEFORE_SUFFIX,

        AFTER_SUFFIX
    }

}
