/*
 * Keeps one shared event bus. getInstance creates it on first use with a double null check: the
 * volatile field is checked, then checked again under a class-wide lock. A direct construction
 * made after the instance exists calls UniqueNames.fail.
 */
package unnamed;

import ai.belmetor.library.core.eventbus.EventBus;

public class BelmetorEventBus extends EventBus {

    public volatile static BelmetorEventBus instance;

    public BelmetorEventBus() {
        super();
        if (instance != null) {
            UniqueNames.fail("Use getInstance() method to get the single instance of this class");
        }
    }

    public static BelmetorEventBus getInstance() {
        if (instance == null) {
            synchronized (BelmetorEventBus.class) {
                if (instance == null) instance = new BelmetorEventBus();
            }
        }
        return instance;
    }

}
