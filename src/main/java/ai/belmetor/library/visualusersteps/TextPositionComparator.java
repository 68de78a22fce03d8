package ai.belmetor.library.visualusersteps;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;


/**
 * Orders PositionedText values by how far their position is from the screen origin. It returns 0
 * whenever the distances are equal.
 */
final class TextPositionComparator extends Lambda implements Function2 {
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
