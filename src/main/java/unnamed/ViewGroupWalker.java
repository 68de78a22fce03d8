package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import kotlin.sequences.Sequence;

public abstract class ViewGroupWalker {

    /**
     * Returns a sequence over all the views of a [ViewGroup].
     *
     * Its iterator supports the [Iterator.remove] operation, which corresponds to [ViewGroup.removeViewAt].
     */
    public static final Sequence childrenSequence(final ViewGroup $this$children) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return ViewGroupWalker.childIterator($this$children);
            }
        };
    }

    /**
     * Returns an [Iterator] over all the views of a [ViewGroup].
     */
    public static final Iterator childIterator(final ViewGroup $this$children) {
        // Walks children by index against the live child count, so adding or removing views during
        // iteration shifts what is visited.
        final class ChildIterator implements Iterator, wn3 {

            public int index;

            @Override
            public boolean hasNext() {
                return this.index < $this$children.getChildCount();
            }

            @Override
            public View next() {
                ViewGroup viewGroup = $this$children;
                int i = this.index;
                this.index = i + 1;
                View child = viewGroup.getChildAt(i);
                if (child != null) {
                    return child;
                }
                // A null child at an index below getChildCount is reported through Failures.fail.
                Failures.fail();
                return null;
            }

            @Override
            public void remove() {
                ViewGroup viewGroup = $this$children;
                // Removes the last returned child and steps the index back, so the next call
                // returns the view that shifted into its slot. Calling remove before next would
                // use index -1.
                int i = this.index - 1;
                this.index = i;
                viewGroup.removeViewAt(i);
            }
        }
        return new ChildIterator();
    }

    /**
     * Returns a sequence over all the views of a [ViewGroup],
     * children of subviews and so on.
     */
    public static final Sequence descendantsSequence(final ViewGroup $this$descendants) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                // ViewToChildren maps each view to its own children, which lets the walk reach
                // nested groups.
                return new lc8(ViewGroupWalker.childrenSequence($this$descendants).iterator(), ViewToChildren.INSTANCE);
            }
        };
    }
}
