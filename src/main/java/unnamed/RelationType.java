/*
 * Three shared relation constants, each built through ValueEnum with the RELTYPE label and the
 * default TypeRegistry. getName returns the name after StringUtils3.normalize, not the raw
 * argument.
 */
package unnamed;

public class RelationType extends ValueEnum {
    public static final RelationType PARENT = new RelationType("PARENT");
    public static final RelationType CHILD = new RelationType("CHILD");
    public static final RelationType SIBLING = new RelationType("SIBLING");

    public String name;

    public RelationType(String name) {
        super("RELTYPE", TypeRegistry.defaultRegistry());
        this.name = StringUtils3.normalize(name);
    }

    @Override
    public final String getName() {
        return name;
    }
}
