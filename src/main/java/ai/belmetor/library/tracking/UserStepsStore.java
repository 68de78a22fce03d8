/*
 * Bounded, thread-safe log of UserStep entries. addStep locks the list, drops the oldest entry
 * once the size has reached the limit, then appends. The limit is 100, or whatever the
 * LimitConstraintApplier returns for 100. Each list operation runs inside a Kotlin Result wrapper:
 * a failure is reported through InstabugCore and logged but never rethrown, and getUserSteps then
 * returns an empty list. When the store is used as a StepHandler, steps arrive through invoke.
 */
package ai.belmetor.library.tracking;

import kotlin.collections.CollectionsKt;
import kotlin.Result;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.model.UserStep;
import ai.belmetor.library.sessionreplay.SessionReplayComponent;
import ai.belmetor.library.util.LimitConstraintApplier;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UserStepsStore implements SessionReplayComponent, StepHandler {

    private static final int MAX_STEPS = 100;
    private final List userSteps;

    private final LimitConstraintApplier limitConstraintApplier;
    public UserStepsStore(List list, LimitConstraintApplier applier, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask replaces the list with null and bit 2 the applier, so the other
        // constructor falls back to its defaults.
        this((mask & 1) != 0 ? null : list, (mask & 2) != 0 ? null : applier);
    }

    @Override
    public void invoke(Object obj) {
        // Anything other than a UserStep throws ClassCastException here.
        addStep((UserStep) obj);
    }
    public void addStep(UserStep step) {

        step.getClass();

        List currentSteps = this.userSteps;
        // A synchronizedList uses itself as its lock, so holding it makes trim and add one step
        // against every other synchronized operation on the list.
        synchronized (currentSteps) {
            trimToLimit(currentSteps);
            addToList(currentSteps, step);
        }
    }

    private Object trimToLimit(List userSteps) {

        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Only one entry is removed per call, so a list that starts above the limit never
            // shrinks: with limit 100 and 120 entries, each add removes one and appends one.
            if (userSteps.size() >= getMaxSteps()) {
                // Index 0 holds the oldest entry because addToList always appends.
                this.userSteps.remove(0);
            }
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(e);
        }

        Throwable throwable = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (throwable != null) {
            String message = GenericExtKt.constructErrorMessage(
                    "Error while removing step from user steps",
                    throwable);
            InstabugCore.reportError(throwable, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, throwable);
        }

        return result;
    }

    private Object addToList(List userSteps, UserStep step) {

        Object result;
        try {
            Result.Companion companion = Result.Companion;
            result = userSteps.add(step);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(e);
        }

        Throwable throwable = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (throwable != null) {
            String message = GenericExtKt.constructErrorMessage(
                    "Error while adding step to user steps",
                    throwable);
            InstabugCore.reportError(throwable, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, throwable);
        }

        return result;
    }

    public UserStepsStore(List list, LimitConstraintApplier limitConstraintApplier) {
        this.limitConstraintApplier = limitConstraintApplier;


        List resolvedSteps = null;

        if(list != null){
            // synchronizedList returns a view backed by the supplied list, not a copy, so changes
            // made through either one show in both.
            final List copy = Collections.synchronizedList(
                    list
            );
            resolvedSteps = copy;
        }

        // limitConstraintApplier is assigned first so the capacity hint for the default list
        // already reflects it.
        this.userSteps = resolvedSteps !=null ? resolvedSteps: Collections.synchronizedList(new ArrayList<>(getMaxSteps()));
    }

    private int getMaxSteps() {
        // The applier is consulted on every trim, so the limit can change between calls.
        if (limitConstraintApplier != null) return limitConstraintApplier.applyConstraints(MAX_STEPS);
        else return MAX_STEPS;
    }

    @Override
    public List getUserSteps() {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // toList returns a snapshot, so callers never iterate the live list.
            result = CollectionsKt.toList(this.userSteps);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(e);
        }

        Throwable throwable = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (throwable != null) {
            String message = GenericExtKt.constructErrorMessage(
                    "Error while getting user steps: ",
                    throwable);
            InstabugCore.reportError(throwable, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, throwable);

            result = CollectionsKt.emptyList();
        }
        return (List) result;
    }
}
