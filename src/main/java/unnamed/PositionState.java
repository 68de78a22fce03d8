/*
 * Serializable holder of three indices, each -1 until set.
 */
package unnamed;

import java.io.Serializable;

public final class PositionState implements Serializable {
    public int firstIndex = -1;
    public int secondIndex = -1;
    public int thirdIndex = -1;
}
