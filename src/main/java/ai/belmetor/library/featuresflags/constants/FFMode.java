package ai.belmetor.library.featuresflags.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation helps in distinguishing features' flag handling based on the mode.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FFMode {
  /**
   * Modes are plain int constants, and runtime retention lets the annotation be read through
   * reflection.
   */
  int DISABLED = 0; // to be used as disabled mode
  int FF = 1; // to be used as feature flags mode
  int EXPERIMENTS = 2; // to be used as experiments mode
  Companion Companion = FFMode.Companion.INSTANCE;

  /**
   * Holds a single instance, reachable as FFMode.Companion through its private constructor; it
   * declares no members.
   */
  final class Companion {
    static final Companion INSTANCE = new Companion();

    private Companion() {}
  }
}
