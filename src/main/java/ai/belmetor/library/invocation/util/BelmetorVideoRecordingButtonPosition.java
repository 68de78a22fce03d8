/*
 * The four screen corners where a recording button can sit.
 */
package ai.belmetor.library.invocation.util;

public enum BelmetorVideoRecordingButtonPosition {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
