package unnamed;

public abstract class MapFieldSchemas {

  /**
   * May be null on the lite runtime or when the class cannot be loaded; callers of getFullSchema
   * must allow null.
   */
  public static final MapSchema FULL_SCHEMA = createFullSchema();

  public static final MapSchema LITE_SCHEMA = new LiteMapSchema();
  public static MapSchema getFullSchema() {
    return FULL_SCHEMA;
  }

  public static MapSchema getLiteSchema() {
    return LITE_SCHEMA;
  }

  // The full schema is loaded by reflection and is not available on the lite runtime.
  public static MapSchema createFullSchema() {
    if (ProtoRuntime.liteRuntime) {
      return null;
    }
    try {
      Class<?> clazz =
          Class.forName("androidx.datastore.preferences.protobuf.MapFieldSchemaFull");
      return (MapSchema) clazz.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      return null;
    }
  }
}
