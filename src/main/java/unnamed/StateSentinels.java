/*
 * Holds shared StateMarker singletons labelled STATE_REG, STATE_COMPLETED, STATE_CANCELLED,
 * NO_RESULT and PARAM_CLAUSE_0, plus a shared no-op three-argument function. All of them are
 * created once in the static initializer.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

public abstract class StateSentinels {
    public static final StateMarker stateCancelled;
    public static final StateMarker stateCompleted;
    public static final StateMarker stateReg;
    public static final StateMarker noResult;
    public static final StateMarker paramClause0;
    public static final Function3 noOp;

    static {
        stateReg = new StateMarker("STATE_REG");
        stateCompleted = new StateMarker("STATE_COMPLETED");
        stateCancelled = new StateMarker("STATE_CANCELLED");
        noResult = new StateMarker("NO_RESULT");
        paramClause0 = new StateMarker("PARAM_CLAUSE_0");
        // noOp is NoOpInvoker's single instance, so this field and getNoOp return that same
        // object.
        noOp = NoOpInvoker.instance;
    }

    public static Function3 getNoOp() {
        return noOp;
    }
}
