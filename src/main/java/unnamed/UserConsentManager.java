/*
 * Keeps user consents keyed by string in a ConsentStorage, with adding and reading gated by
 * featureGate. Adding passes the new consent and the current keys through consentResolver. When
 * the resolver yields a consent, the first stored consent of the same category is replaced. Both
 * public interface methods run under the instance lock, but findConsentKey and removeConsentFor
 * take no lock of their own.
 */
package unnamed;

import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UserConsentManager implements ConsentRepository {
    public final ConsentStorage consentStore;
    public final ConsentResolver consentResolver;
    public final FeatureGate2 featureGate;

    public UserConsentManager(ConsentStorage consentStore, ConsentResolver consentResolver, FeatureGate2 featureGate) {
        this.consentStore = consentStore;
        this.consentResolver = consentResolver;
        this.featureGate = featureGate;
    }

    @Override
    public void addUserConsent(String consentKey, String title, boolean isMandatory, boolean actionOnDecline, String category) {
        synchronized (this) {
            // When the gate is off, nothing is stored and only an error is logged.
            if (featureGate.isEnabled()) {
                UserConsent userConsent = new UserConsent(consentKey, title, isMandatory, actionOnDecline, category);
                Set keys = consentStore.getAll().keySet();
                keys.getClass();
                UserConsent userConsent2 = consentResolver.resolve(userConsent, keys);
                // A null result from the resolver means the consent is dropped and the store is
                // not changed.
                if (userConsent2 != null) {
                    // The old entry of the same category is removed before the resolved one is
                    // added. Only the first match in store order is removed.
                    removeConsentFor(category);
                    consentStore.add(userConsent2);
                    Unit unit = Unit.INSTANCE;
                    return;
                }
                return;
            }
            BelmetorSDKLogger.e("BELMETOR-BR", "{BugReporting.addUserConsent} User consent wasn’t added as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        }
    }

    @Override
    public List getUserConsents() {
        List list;
        synchronized (this) {
            LinkedHashMap all = consentStore.getAll();
            // Returns null, not an empty list, when the gate is off. Each stored value is passed
            // through UserConsent.copyDefault and collected in store order into a new list.
            LinkedHashMap linkedHashMap = featureGate.isEnabled() ? all : null;
            if (linkedHashMap != null) {
                Iterable values = linkedHashMap.values();
                if (values != null) {
                    Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(values, 10));
                    for (UserConsent userConsent : (Iterable<UserConsent>) values) {
                        arrayList.add(UserConsent.copyDefault(userConsent, null, null, false, false, null, 31, null));
                    }
                    list = CollectionsKt.toList((Iterable) arrayList);
                } else {
                    list = null;
                }
                return list;
            }
            return null;
        }
    }

    public final String findConsentKey(String category) {
        Collection keyCollection;
        // A null category returns null without reading the store.
        if (category == null) {
            return null;
        }
        Map all = consentStore.getAll();
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        // Keeps the entries whose category equals the given one, compared null-safely, in the
        // store's iteration order. The key returned is therefore the earliest match in that order.
        for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
            Object key = entry.getKey();
            UserConsent userConsent = (UserConsent) entry.getValue();
            if (Intrinsics.areEqual(userConsent.getCategory(), category)) {
                linkedHashMap.put(key, entry.getValue());
            }
        }
        if (linkedHashMap.isEmpty()) {
            linkedHashMap = null;
        }
        if (linkedHashMap == null) {
            return null;
        }
        Set keys = linkedHashMap.keySet();
        if (keys == null) {
            return null;
        }
        keyCollection = keys;
        return (String) CollectionsKt.first(keyCollection);
    }

    public final void removeConsentFor(String category) {
        String findConsentKey = findConsentKey(category);
        if (findConsentKey != null) {
            consentStore.remove(findConsentKey);
        }
    }
}
