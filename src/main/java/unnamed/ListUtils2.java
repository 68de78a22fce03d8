package unnamed;

public abstract class ListUtils2 {
    /** Removes and returns the last element; fails when the list is empty. */
    public static final Object pop(IndexedList receiver) {
        if (!receiver.isEmpty()) {
            // Index of the last element, for example 2 for a list of three.
            int index = receiver.size() - 1;
            Object last = receiver.get(index);
            receiver.removeAt(index);
            return last;
        } else {
            Failures.fail("List is empty.");
            return null;
        }
    }
}
