/*
 * Base for schema delegates whose version, table name and identity hash are fixed at construction.
 * The create, open, drop, validate and migration hooks each take a ResourceOpener and are left to
 * subclasses. ValidationResult pairs a validity flag with a message.
 */
package unnamed;

public abstract class SchemaDelegateBase implements SchemaDelegate {
    public final String tableName;
    public final String identityHash;
    public final int version;

    public SchemaDelegateBase(int version, String tableName, String identityHash) {
        // getClass on a null reference throws NullPointerException, so a null tableName or
        // identityHash fails here before any field is set.
        tableName.getClass();
        identityHash.getClass();
        this.version = version;
        this.tableName = tableName;
        this.identityHash = identityHash;
    }

    public final int getVersion() {
        return version;
    }

    public final String getTableName() {
        return tableName;
    }

    public final String getIdentityHash() {
        return identityHash;
    }

    public abstract void onCreate(ResourceOpener opener);

    public abstract void onOpen(ResourceOpener opener);

    public abstract void dropAllTables(ResourceOpener opener);

    public abstract void createAllTables(ResourceOpener opener);

    public abstract ValidationResult onValidateSchema(ResourceOpener opener);

    public abstract void onPreMigrate(ResourceOpener opener);

    public abstract void onPostMigrate(ResourceOpener opener);

    public static final class ValidationResult {
        public final boolean isValid;
        public final String expectedFoundMsg;

        public ValidationResult(boolean isValid, String expectedFoundMsg) {
            this.isValid = isValid;
            this.expectedFoundMsg = expectedFoundMsg;
        }
    }
}
