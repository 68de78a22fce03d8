/*
 * Exposes four presets built by PresetFromFreq as constants on a nested holder, reached through
 * the interface's PRESETS field. getFirst returns the same FIRST instance.
 */
package unnamed;

public interface Preset {

    Presets PRESETS = Presets.INSTANCE;

    /**
     * Accessor object for presets.
     */
    final class Presets {
        public static final Presets INSTANCE = new Presets();
        public static final Preset FIRST = PresetFromFreq.first();
        public static final Preset SECOND = PresetFromFreq.second();
        public static final Preset THIRD = PresetFromFreq.third();
        public static final Preset FOURTH = PresetFromFreq.fourth();

        /**
         * Returns the first preset.
         */
        public final Preset getFirst() {
            return FIRST;
        }
    }
}
