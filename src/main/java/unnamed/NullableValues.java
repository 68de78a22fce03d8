package unnamed;

public abstract class NullableValues {
    
    /**
     * Returns null for a null id and otherwise the id's string form.
     */
    public static final String getValueOrNull(ClassId classId) {
        return classId != null ? classId.asString() : null;
    }
}
