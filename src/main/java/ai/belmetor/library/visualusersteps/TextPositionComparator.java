package ai.belmetor.library.visualusersteps;

import unnamed.iq3;
import unnamed.mu2;

/**
 * Orders PositionedText values by how far their position is from the screen origin. It returns -1
 * whenever the distances are equal.
 */
final class TextPositionComparator extends iq3 implements mu2 {
    public static final TextPositionComparator INSTANCE = new TextPositionComparator();

    public TextPositionComparator() {
        super(2);
    }

    public final Integer compare(
            PositionedText first,
            PositionedText second
    ) {
        return first.compareDistance(second);
    }

    @Override
    public Object invoke(Object first, Object second) {
        return compare((PositionedText) first, (PositionedText) second);
    }
}
