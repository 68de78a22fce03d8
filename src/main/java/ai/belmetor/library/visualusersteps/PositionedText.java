/*
 * Pairs a text with its screen position and orders such values by straight-line distance from the
 * origin, so text nearer the top-left corner sorts first.
 */
package ai.belmetor.library.visualusersteps;

public class PositionedText implements Comparable {
    private float y;
    private String text;
    private float x;

    /**
     * Takes y before x, which is the order ScreenDescriptionBuilder passes them in.
     */
    public PositionedText(String text, float y, float x) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public float getX() {
        return x;
    }

    public String getText() {
        return text;
    }

    /**
     * For x = 3 and y = 4 the distance is 5.
     */
    private float distance() {
        return (float) Math.sqrt(getY() * getY() + getX() * getX());
    }

    @Override
    public int compareTo(final Object comparable) {
        return this.compareDistance((PositionedText) comparable);
    }

    // Equal distances compare as equal.
    public int compareDistance(PositionedText text) {
        if (this.distance() > text.distance()) {
            return 1;
        }
        return this.distance() < text.distance() ? -1 : 0;
    }
}
