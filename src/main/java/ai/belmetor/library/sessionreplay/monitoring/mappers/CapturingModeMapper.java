/*
 * Passes a capturing-mode state of 0, 1 or 2 through unchanged and maps null or any other value to
 * 0, so a state of 5 yields 0.
 */
package ai.belmetor.library.sessionreplay.monitoring.mappers;

import ai.belmetor.library.sessionreplay.CapturingMode;

public abstract class CapturingModeMapper {
    public static final int mapCapturingMode(CapturingMode.Companion capturingMode, Integer capturingModeState) {
        if (capturingModeState != null && capturingModeState == 0) {
            return 0;
        } else if (capturingModeState != null && capturingModeState == 1) {
            return 1;
        } else if (capturingModeState != null && capturingModeState == 2) {
            return 2;
        } else {
            return 0;
        }
    }
}
