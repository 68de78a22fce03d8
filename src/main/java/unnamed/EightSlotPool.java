package unnamed;

/**
 * A pool backed by eight freshly created slots.
 */
public final class EightSlotPool extends AbstractPool {
    public EightSlotPool(PoolConfig config) {
        super(config, createSlots());
    }

    /**
     * Every slot is a separate new DefaultPoolSlot instance.
     */
    private static PoolSlot[] createSlots() {
        PoolSlot[] slots = new PoolSlot[8];
        for (int i = 0; i < 8; i++) {
            slots[i] = new DefaultPoolSlot();
        }
        return slots;
    }
}
