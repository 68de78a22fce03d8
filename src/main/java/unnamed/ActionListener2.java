package unnamed;

import androidx.annotation.NonNull;

/**
 * Callback that receives a list segment and a position.
 */
public interface ActionListener2 {

    /**
     * The segment is declared non-null. The position comes with it unchecked.
     */
    void onAction(@NonNull ListSegment segment, int position);
}
