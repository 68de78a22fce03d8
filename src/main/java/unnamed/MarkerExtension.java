package unnamed;

// Marker interface that declares no members of its own.
public interface MarkerExtension extends Format2 {}
