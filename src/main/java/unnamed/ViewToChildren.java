/*
 * Function1 that maps a View to an iterator over its direct children, or to null when the view is
 * not a ViewGroup; ViewGroupWalker.descendantsSequence passes it to lc8 along with the child
 * iterator.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class ViewToChildren implements Function1 {

    public static final ViewToChildren INSTANCE = new ViewToChildren();

    public final Iterator toChildren(View it) {
        ViewGroup vg = (it instanceof ViewGroup ? (ViewGroup) it : null);
        if (vg != null) {
            Sequence sequence = ViewGroupWalker.childrenSequence(vg);
            if (sequence != null) {
                return sequence.iterator();
            }
        }
        return null;
    }

    @Override
    public Object invoke(Object p1) {
        return toChildren((View) p1);
    }
}
