/*
 * Builds the filters and actions that move user attributes through Filters chains into
 * UserAttributeCacheManager. The filters drop attributes whose cached type is 1, either by turning
 * them into null or by leaving them out of a new map. The actions ignore null input, so a
 * filtered-out attribute ends the chain without a cache read or write. Key and value lengths are
 * checked against a limit from CoreServiceLocator before insert, on retrieval and in the map
 * filter.
 */
package ai.belmetor.library.util.filters;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.model.UserAttribute;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.filters.actions.ValueAction;
import ai.belmetor.library.util.filters.actions.VoidAction;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public abstract class UserAttributeFiltersKt {
    public static final boolean isWithinCharLimit(final String key, final String v) {
        int limit = CoreServiceLocator.getUserAttributesCharactersLimit();
        // Both the key and the value must fit. For example, with a limit of 90, a 10-character key
        // with a 91-character value fails and logs the warning.
        boolean z = key.length() <= limit && v.length() <= limit;
        if (!z) {
            BelmetorSDKLogger.w("BELMETOR-Core", "Some user attributes weren't added. Max allowed user attributes characters limit is reached. Please note that you can add user attributes (key, value) with characters count up to " + limit + " characters.");
        }
        return z;
    }

    public static final
    boolean isAttributeValid(UserAttribute userAttribute) {
        return isWithinCharLimit(userAttribute.getKey(), userAttribute.getValue());
    }


    public static final ValueAction retrieveValueAction() {
        return new ValueAction() {
            @Override
            public Object apply(Object o) {
                String key = (String) o;
                if (key != null) {
                    // The result is null when the key is null, when the key is not cached, or when
                    // the key or the stored value exceeds the limit.
                    String value = UserAttributeCacheManager.retrieve(key);

                    if (value != null) {
                        return isWithinCharLimit(key, value) ? value : null;
                    }
                }

                return null;
            }
        };
    }

    public static final VoidAction deleteAction() {
        return new VoidAction() {
            @Override
            public void apply(Object o) {
                // The string is an attribute key and is deleted from the cache as is.
                String value = (String) o;
                if (value != null) {
                    UserAttributeCacheManager.delete(value);
                }
            }
        };
    }

    public static final VoidAction insertAction() {
        return new VoidAction() {
            @Override
            public void apply(Object o) {
                Pair keyValue = (Pair) o;
                String key; String value;
                if (keyValue != null) {
                    key = (String) keyValue.first; value = (String) keyValue.second;
                    // A null value is rejected with an error log before the length check, which
                    // would otherwise call length on it.
                    if (value == null) {
                        BelmetorSDKLogger.e("BELMETOR-Core", "Passed null value to UserAttribute key: " + key + ".Ignoring this attribute.");
                        return;
                    }
                    if (isWithinCharLimit(key, value)) {
                        // Over-limit pairs are skipped, and the warning comes from
                        // isWithinCharLimit.
                        UserAttributeCacheManager.insert((String) keyValue.first, (String) keyValue.second);
                    }
                }
                }
        };
    }

    public static final VoidAction deleteAllAction() {
        return new VoidAction() {
            @Override
            public void apply(Object o) {
                HashMap<String, String> userAttributesMap = (HashMap<String, String>) o;
                if(userAttributesMap != null) {
                    // Only the keys matter here: each entry's key is deleted and the values are
                    // ignored.
                    for (Map.Entry<String,String> entry: userAttributesMap.entrySet()){
                        UserAttributeCacheManager.delete(entry.getKey());
                    }
                }
            }
        };
    }

    public static final Filter excludeTypedValueFilter() {
        return new Filter<String>() {
            @Override
            public String apply(String key) {
                // Returning null here makes the following action in the chain skip its work.
                if (UserAttributeCacheManager.getType(key) == 1)
                    return null;
                return key;
            }
        };
    }

    public static final Filter excludeTypedPairFilter() {
        return new Filter<Pair<String, String>>() {
            @Override
            public Pair<String, String> apply(Pair<String, String> userAttributesPair) {
                // The pair itself must be non-null, because its first element is read directly.
                if (UserAttributeCacheManager.getType(userAttributesPair.first) == 1)
                    return null;
                return userAttributesPair;
            }
        };
    }

    public static final Filter excludeTypedMapFilter() {
        return new Filter<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> apply(HashMap<String, String> userAttributesMap) {
                // A new map is built, so the input stays unchanged. A null input gives an empty
                // map, and an entry is kept only when its type is not 1 and both strings fit the
                // limit.
                HashMap<String,String> normalAttributesMap = new HashMap<>();
                if(userAttributesMap != null) {
                    for (Map.Entry<String,String> entry: userAttributesMap.entrySet()){
                        if (UserAttributeCacheManager.getType(entry.getKey()) != 1 && isWithinCharLimit(entry.getKey(),entry.getValue())) {
                            normalAttributesMap.put(entry.getKey(),entry.getValue());
                        }
                    }
                }

                return normalAttributesMap;
            }
        };
    }
}
