package unnamed;

import java.text.Format;

public abstract class m77 extends Format {

    /**
     * Finds the sub-message whose selector matches ruleType.
     * @return the "other" selector's index if no other selector is found
     */
    public static int findSelectedIndex(sv4 msgPattern, int pluralStart, String ruleType) {
        // Stays 0 unless an "other" selector is seen; 0 is returned when neither selector matches.
        int other = 0;
        int count = msgPattern.i();
        int i = pluralStart;
        do {
            int msgStart = i + 1;
            sv4.d msg = msgPattern.m(i);
            if (msg.k() == sv4.d.a.ARG_LIMIT) {
                break;
            }
            if (msgPattern.L(msg, ruleType)) {
                // An exact ruleType match wins even after "other" was seen; the result is the
                // index following the selector.
                return msgStart;
            }
            if (other == 0 && msgPattern.L(msg, "other")) {
                other = msgStart;
            }
            i = msgPattern.k(msgStart);
        } while (++i < count);
        return other;
    }
}
