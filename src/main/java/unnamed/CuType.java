package unnamed;

/**
 * Represents the CUTYPE value.
 */
public class CuType extends ValueEnum {
    public String code;

    /**
     * Each instance is a CUTYPE value tied to the factory from TypeRegistry.
     */
    public CuType(String typeCode) {
        super("CUTYPE",TypeRegistry.getFactory());
        // getCode returns this normalized form, not the raw argument.
        code=StringUtils3.normalize(typeCode);
    }
    @Override
    public final String getCode() {
        return code;
    }

    /**
     * Represents the INDIVIDUAL type.
     */
    public static final CuType INDIVIDUAL=new CuType("INDIVIDUAL");
    /**
     * Represents the GROUP type.
     */
    public static final CuType GROUP=new CuType("GROUP");
    /**
     * Represents the RESOURCE type.
     */
    public static final CuType RESOURCE=new CuType("RESOURCE");
    /**
     * Represents the ROOM type.
     */
    public static final CuType ROOM=new CuType("ROOM");
    /**
     * Represents the UNKNOWN type.
     */
    public static final CuType UNKNOWN=new CuType("UNKNOWN");
}
