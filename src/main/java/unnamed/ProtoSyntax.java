package unnamed;

/** The syntax of a {@code .proto} file. */
public enum ProtoSyntax {

  PROTO2,

  PROTO3,

  /**
   * Used when a file declares an edition rather than proto2 or proto3 syntax.
   */
  EDITIONS;
}
