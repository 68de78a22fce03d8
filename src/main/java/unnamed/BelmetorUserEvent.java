package unnamed;

import ai.belmetor.library.user.UserEvent;

/**
 * Hashing stays the same as in UserEvent; this class adds no fields.
 */
public class BelmetorUserEvent extends UserEvent {
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
