/*
 * Always throws IllegalStateException whose message is str1 followed by the four objects appended
 * in order.
 */
package unnamed;

public final class IllegalStateThrower {

	public static void fail(
            final String str1,
            final Object obj2,
			final Object obj3,
			final Object obj4,
			final Object obj5) {
		final StringBuilder builder = new StringBuilder(str1);
		builder.append(obj2);
		builder.append(obj3);
		builder.append(obj4);
		builder.append(obj5);
		throw new IllegalStateException(builder.toString());
	}
}
