/*
 * Moves attributes saved for an anonymous user onto an identified user. It merges them with the
 * attributes returned by retrieveAll, stamps the merged set with the new user id and writes it
 * back to the cache. In migrateAnonymousAttributes, saveAttributes reads the cache into a map,
 * copyToMap overlays the anonymous values, and buildAttributeList turns the map into identified
 * records before the anonymous ones are deleted. A single shared instance comes from getInstance.
 */
package ai.belmetor.library.user;

import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.model.UserAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAttributesManager {

    private static UserAttributesManager instance;

    private UserAttributesManager() {
    }

    public void migrateAnonymousAttributes(String newIdentifiedUserUid) {
        List<UserAttribute> anonymousUserAttributes = UserAttributeCacheManager.retrieveAnonymousUserAttributes();
        if (!anonymousUserAttributes.isEmpty()) {
            saveAttributes(anonymousUserAttributes, newIdentifiedUserUid);
            // Deletion runs only after insertAll, so the anonymous records are still present while
            // the merged set is being written.
            UserAttributeCacheManager.deleteAnonymousUserAttribute();
        }
    }

    private void saveAttributes(List<UserAttribute> anonymousAttributes,
                                String uuid) {
        HashMap<String, String> storedAttributes =
                UserAttributeCacheManager.retrieveAll();
        copyToMap(anonymousAttributes, storedAttributes);
        List<UserAttribute> mergedAttributes = buildAttributeList(uuid,
                storedAttributes);
        UserAttributeCacheManager.insertAll(mergedAttributes);

    }

    /**
     * Later puts win for a shared key: with stored {plan=free} and anonymous {plan=pro, lang=en},
     * the map ends as {plan=pro, lang=en}.
     */
    public void copyToMap(List<UserAttribute> attributes, HashMap<String, String> map) {
        for (UserAttribute userAttribute : attributes) {
            map.put(userAttribute.getKey(), userAttribute.getValue());
        }
    }

    public List<UserAttribute> buildAttributeList(String uuid,
                                                  HashMap<String, String> storedAttributes) {
        List<UserAttribute> identifiedAttributes = new ArrayList<>();
        // Entries come out in HashMap order, so the returned list has no fixed order, and every
        // record gets type 0, anonymous false and the given uuid.
        for (Map.Entry<String, String> entrySet : storedAttributes.entrySet()) {
            String key = entrySet.getKey();
            String value = entrySet.getValue();
            UserAttribute userAttribute =
                    new UserAttribute.UserAttributeBuilder(key, value)
                            .setType(0)
                            .setAnonymous(false)
                            .setUuid(uuid)
                            .build();
            identifiedAttributes.add(userAttribute);
        }
        return identifiedAttributes;
    }


    public static UserAttributesManager getInstance() {
        if (instance == null) {
            instance = new UserAttributesManager();
        }
        return instance;
    }
}
