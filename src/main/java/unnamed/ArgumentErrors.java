package unnamed;

public final class ArgumentErrors {
    /**
     * Always throws. All seven arguments are joined with no separators, so the descriptions must
     * carry their own spacing.
     */
    public static void throwIllegalArgument(
            String fieldName,
            int fieldValue,
            Object valueDescription,
            int minBound,
            Object boundDescription,
            int propertyName,
            Object propertyValue) {
        StringBuilder sb = new StringBuilder()
                .append(fieldName)
                .append(fieldValue)
                .append(valueDescription)
                .append(minBound)
                .append(boundDescription)
                .append(propertyName)
                .append(propertyValue);
        throw new IllegalArgumentException(sb.toString());
    }
}
