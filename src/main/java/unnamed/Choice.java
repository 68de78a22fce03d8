/*
 * Two choices, each exposed as a shared singleton INSTANCE; each subclass calls the marker-taking
 * constructor with null, which only delegates to the no-argument one.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Choice {
    public Choice() {
    }

    public Choice(DefaultConstructorMarker marker) {
        this();
    }

    public static final class FirstChoice extends Choice {
        public static final FirstChoice INSTANCE = new FirstChoice();

        public FirstChoice() {
            super(null);
        }
    }

    public static final class SecondChoice extends Choice {
        public static final SecondChoice INSTANCE = new SecondChoice();

        public SecondChoice() {
            super(null);
        }
    }
}
