/*
 * Rule that inverts a Boolean criterion, admits only events whose state is active, and reports a
 * fixed priority of 5.
 */
package unnamed;

/**
 * Rule that passes when its boolean criterion is false.
 */
public final class NegatedRule extends BaseRule {

    public final int priority;

    public NegatedRule(RuleContext currentModSdk) {
        super(currentModSdk);
        priority = 5;
    }

    @Override
    public boolean accepts(Event candidate) {
        return candidate.state.isActive();
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean test(Object criteria) {
        // A null criteria throws NullPointerException when unboxed, and a non-Boolean throws
        // ClassCastException.
        return negate((Boolean) criteria);
    }

    public boolean negate(boolean criteria) {
        return !criteria;
    }
}
