/*
 * Singleton TraceSection labelled Compose:LaunchedEffect, whose one INSTANCE is created at class
 * load.
 */
package unnamed;

public final class LaunchedEffectTrace extends TraceSection {
    public static final LaunchedEffectTrace INSTANCE = new LaunchedEffectTrace();

    public LaunchedEffectTrace() {
        super("Compose:LaunchedEffect");
    }
}
