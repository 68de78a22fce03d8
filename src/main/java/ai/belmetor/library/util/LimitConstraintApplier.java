package ai.belmetor.library.util;

/** Scales a store limit to what this device may keep. */
public interface LimitConstraintApplier {
    int applyConstraints(int limit);
}
