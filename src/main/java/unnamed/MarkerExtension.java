package unnamed;

import kotlin.Function;

// Marker interface that declares no members of its own.
public interface MarkerExtension extends Function {}
