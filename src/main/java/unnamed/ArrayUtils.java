package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;

public abstract class ArrayUtils
{
	/**
	 * Creates a new array of the specified size, with the same type
	 * as the specified model array.
	 *
	 * @param model Model array.
	 * @param size Size of returned array.
	 * @return new array of the specified size with the type of `model`.
	 */
	public static final Object[] newArrayOfSize(Object[] model, int size) {
		// The runtime component type is used, so a String[] model yields a real String[].
		return (Object[]) Array.newInstance(model.getClass().getComponentType(), size);
	}

	/* returns hashcode based on array content */
	public static int deepHash(Object[] objects)
	{
		return Arrays.deepHashCode(objects);
	}

	/* fails when toIndex is greater than size */
	public static final void checkToIndex(int toIndex, int size) {
		// toIndex equal to size passes because it is an exclusive end, e.g. toIndex 5 with size 5
		// is accepted.
		if (toIndex <= size) {
			return;
		}
		RangeErrors.fail("toIndex (", toIndex, ") is greater than size (", size, ").");
	}
}
