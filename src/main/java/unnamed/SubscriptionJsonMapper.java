/*
 * Maps a list of SubscriptionInfo into a JSONArray with one object per subscription whose settings
 * are non-empty. The provider is asked for options once per call. When tracking is enabled, live
 * subscriptions also get live, status and tracking fields. Null or empty input and any exception
 * while mapping all give a null result instead of an array.
 */
package unnamed;

import kotlin.ResultKt;
import ai.belmetor.library.map.Mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionJsonMapper implements Mapper {
    public final DisplayProvider provider;

    public SubscriptionJsonMapper(DisplayProvider provider) {
        this.provider = provider;
    }

    public JSONArray toJsonArray(List subscriptions) {
        Object result;
        try {
            Options options = (Options) this.provider.invoke();
            // Null options count as tracking off.
            boolean isTrackingEnabled = options != null ? options.isTrackingEnabled() : false;
            JSONArray jsonArray;
            if (subscriptions != null) {
                // An empty list is treated like null, so the result is null rather than an empty
                // array.
                if (subscriptions.isEmpty()) {
                    subscriptions = null;
                }
                if (subscriptions != null) {
                    Collection objects = new ArrayList<>();
                    Iterator iterator = subscriptions.iterator();
                    while (iterator.hasNext()) {
                        JSONObject subscriptionJson = toJsonObject((SubscriptionInfo) iterator.next(), isTrackingEnabled);
                        // Subscriptions that toJsonObject rejects are left out, so the array can
                        // be shorter than the input or empty.
                        if (subscriptionJson != null) {
                            objects.add(subscriptionJson);
                        }
                    }
                    jsonArray = new JSONArray(objects);
                } else {
                    jsonArray = null;
                }
            } else {
                jsonArray = null;
            }
            result = ResultValue.wrap(jsonArray);
        } catch (Throwable th) {
            // Any throwable, including JSONException, becomes a failure value, which the return
            // turns into null.
            result = ResultValue.wrap(ResultKt.createFailure(th));
        }
        // A failed result yields null
        return (JSONArray) (!ResultValue.isFailure(result) ? result : null);
    }

    public final JSONObject addTrackingFields(SubscriptionInfo subscription, JSONObject subscriptionJson) throws JSONException {
        // Non-live subscriptions get nothing added; the object is filled in place, so callers can
        // ignore the return value.
        if (!subscription.isLive()) {
            subscriptionJson = null;
        }
        if (subscriptionJson != null) {
            subscriptionJson.put("isl", subscription.isLive());
            subscriptionJson.put("st", subscription.getStatus());
            subscriptionJson.put("dmus", subscription.getDmus());
            return subscriptionJson;
        }
        return null;
    }

    public final JSONObject toJsonObject(SubscriptionInfo subscription, boolean isTrackingEnabled) throws JSONException {
        CharSequence settings = subscription.getSettings();
        JSONObject liveJson = null;
        // Subscriptions without settings are dropped: an empty settings value gives null and is
        // left out of the array.
        if (settings != null && settings.length() != 0) {
            JSONObject subscriptionJson = new JSONObject();
            subscriptionJson.put("n", subscription.getName());
            if (isTrackingEnabled) {
                addTrackingFields(subscription, subscriptionJson);
                // liveJson is the same object as subscriptionJson, set only for live subscriptions
                // so sr_dmus is added just for them.
                if (subscription.isLive()) {
                    liveJson = subscriptionJson;
                }
                if (liveJson != null) {
                    liveJson.put("sr_dmus", subscription.getSrDmus());
                }
            }
            // Settings are stored under "stgs" as a JSONArray built from them; if building it
            // throws, the exception reaches toJsonArray's catch and the whole result becomes null.
            subscriptionJson.put("stgs", new JSONArray(subscription.getSettings()));
            return subscriptionJson;
        }
        return null;
    }

    @Override
    public Object map(Object input) {
        return toJsonArray((List) input);
    }
}
