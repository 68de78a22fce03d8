/*
 * Holds one static pool of default key bindings, keyed by an int that packs two key ids and a
 * modifier set, and exposes it through getDefaultKeyMap.
 */
package unnamed;

public abstract class KeyBindingDefaults {

    /**
     * The arguments alternate a packed key and its KeyBinding. The first key id sits in the low
     * bits, the second id is shifted left 6 and the modifiers are shifted left 12, so the three
     * parts stay apart while each id is below 64. With ids 1 and 2 and modifiers 0,
     * primary-then-secondary packs to 1 | 128 = 129 and secondary-then-primary packs to 2 | 64 =
     * 66.
     */
    public static final BoundedPool defaultKeyMap = Pools
            .createPoolWith(
                    (
                            KeyCodes.INSTANCE.getPrimary().getId()
                                    | KeyCodes.INSTANCE.getPrimary().getId() << 6
                                    | ModifierFlags.Companion.getDefault() << 12
                    ),
                    KeyBinding.Companion.identity(KeyCodes.INSTANCE.getPrimary()),

                    (
                            KeyCodes.INSTANCE.getPrimary().getId()
                                    | KeyCodes.INSTANCE.getSecondary().getId() << 6
                                    | ModifierFlags.Companion.getDefault() << 12
                    ),
                    new KeyBinding(
                            KeyCodes.INSTANCE.getPrimary(),
                            KeyCodes.INSTANCE.getSecondary(),
                            ModifierFlags.Companion.getDefault(),
                            null
                    ),

                    (
                            KeyCodes.INSTANCE.getSecondary().getId()
                                    | KeyCodes.INSTANCE.getPrimary().getId() << 6
                                    | ModifierFlags.Companion.getDefault() << 12
                    ),
                    new KeyBinding(
                            KeyCodes.INSTANCE.getSecondary(),
                            KeyCodes.INSTANCE.getPrimary(),
                            ModifierFlags.Companion.getDefault(),
                            null
                    )
            );

    public static final BoundedPool getDefaultKeyMap() {
        return defaultKeyMap;
    }
}
