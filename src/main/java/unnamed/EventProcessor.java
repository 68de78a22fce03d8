/*
 * Runs each incoming ValueRange through a chain of checks, then queries and updates per-sender
 * state. invoke hands the event to handleEvent. The event continues only if the flag and validator
 * predicates pass, the sanitizer yields an EventIdentity, and the filter does not mark the source
 * key. handleChange then asks the FlowContext store about the sender, app and session ids.
 * tryTrack compares the stored count with the configured attributes limit, and either clears a
 * matching entry or reports the limit through SenderReports.
 */
package unnamed;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class EventProcessor implements FlowStep {
    public final FlowContext store;
    public final ErrorLogger2 sender;
    public final ObjectPredicate flag;
    public final ObjectPredicate validator;
    public final UntypedSanitizer sanitizer;
    public final FlowsConfigProvider limiter;
    public final FlowStep filter;

    public EventProcessor(FlowContext store, ErrorLogger2 sender, ObjectPredicate flag, ObjectPredicate validator, UntypedSanitizer sanitizer, FlowsConfigProvider limiter, FlowStep filter) {
        this.store = store;
        this.sender = sender;
        this.flag = flag;
        this.validator = validator;
        this.sanitizer = sanitizer;
        this.limiter = limiter;
        this.filter = filter;
    }

    public final Boolean isEnabled(String key, String userId) {
        return this.store.checkApp(key, userId);
    }

    public final Integer processEvent(String key, String eventKey, String userId, EventIdentity event) {
        Boolean enabled = this.store.checkSession(key, eventKey, userId);
        // This is true only when checkSession returns Boolean.FALSE: null skips, and TRUE is
        // turned into null and also skips.
        if (enabled != null && (enabled.booleanValue() ? null : enabled) != null) {
            return tryTrack(key, eventKey, userId, event);
        }
        return null;
    }

    public final void reportLimit(EventIdentity actor, int limit) {
        SenderReports.reportLimit(this.sender, actor.getSenderId(), actor.getAppId(), limit);
    }

    /**
     * Only newState's ids are read; oldState, the event's original value, is what gets passed on
     * as the event identity.
     */
    public final void handleChange(EventIdentity oldState, EventIdentity newState) {
        String senderId = newState.getSenderId();
        if (senderId != null) {
            String appId = newState.getAppId();
            if (appId != null) {
                String sessionId = newState.getSessionId();
                if (sessionId != null) {
                    processEvent(senderId, appId, sessionId, oldState);
                    return;
                }
                // Without a session id only the app check runs, and its result is discarded.
                isEnabled(senderId, appId);
            }
        }
    }

    public void handleEvent(ValueRange batch) {
        Pair pred = null;
        // The flag predicate is tested with Unit, so it gates every event regardless of its
        // content.
        ValueRange passedPredicate = this.flag.test(Unit.INSTANCE) ? batch : null;
        if (passedPredicate != null) {
            if (!this.validator.test(batch.getValue())) {
                passedPredicate = null;
            }
            if (passedPredicate != null) {
                // A null sanitizer result ends handling with no further action.
                EventIdentity newState = (EventIdentity) this.sanitizer.sanitize(batch.getValue());
                if (newState != null) {
                    pred = new Pair(batch.getValue(), newState);
                }
                if (pred != null) {
                    // When shouldSkip is true, it has already reported the sender's removal, so
                    // nothing else happens.
                    Pair pair = !shouldSkip(batch) ? pred : null;
                    if (pair != null) {
                        handleChange((EventIdentity) pair.getFirst(), (EventIdentity) pair.getSecond());
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    public final void removeItem(String key) {
        if (key != null) {
            SenderReports.reportRemoval(this.sender, key);
        }
    }

    public final void clearIfMatch(String key, String categoryId, String matchKey, String cacheKey) {
        Boolean isMatch = this.store.checkSessionState(categoryId, matchKey, cacheKey);
        if (isMatch == null) {
            return;
        }
        // only a stored "false" leads to removal
        if (isMatch.booleanValue()) {
            isMatch = null;
        }
        if (isMatch != null) {
            removeItem(key);
        }
    }

    /**
     * Returns null, with nothing cleared or reported, when the store has no count for categoryId.
     * With count 3 and limit 5 it calls clearIfMatch; with count 5 and limit 5 it calls
     * reportLimit instead. Either way the count is returned.
     */
    public final Integer tryTrack(String categoryId, String matchKey, String cacheKey, EventIdentity event) {
        Integer count = this.store.countFor(categoryId);
        if (count == null) {
            return null;
        }
        int currentCount = count.intValue();
        int limit = this.limiter.getAttributesStoreLimit();
        EventProcessor pred = currentCount < limit ? this : null;
        if (pred != null) {
            clearIfMatch(event.getSenderId(), categoryId, matchKey, cacheKey);
            return count;
        }
        reportLimit(event, limit);
        return count;
    }

    public final boolean shouldSkip(ValueRange pair) {
        // Only a filter result equal to Boolean.TRUE skips; FALSE, null or any other value lets
        // the event through.
        boolean omit = Intrinsics.areEqual(this.filter.invoke(pair.getSource().getKey()), Boolean.TRUE);
        if (omit) {
            removeItem(((EventIdentity) pair.getValue()).getSenderId());
        }
        return omit;
    }

    @Override
    public Object invoke(Object obj) {
        handleEvent((ValueRange) obj);
        return Unit.INSTANCE;
    }
}
