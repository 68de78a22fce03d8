package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ArrayListUtils {

	/**
	 * Converts a collection to an {@link ArrayList}. If the collection is an {@link ArrayList} it
	 * is simply cast, otherwise it is copied into a new {@link ArrayList}.
	 */
	public static final <T> ArrayList<T> toArrayList(Collection<T> collection) {
		if (collection == null) throw new NullPointerException("collection");

		// The caller's list is returned as-is, so changes to the result affect it.
		if (collection instanceof ArrayList) {
			return (ArrayList<T>)collection;
		}
		return new ArrayList<T>(collection);
	}
	
}
