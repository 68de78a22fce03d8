/*
 * Stores user attributes in bulk through UserAttributesDbHelper and clears stored attributes by
 * calling UserAttributeCacheManager.deleteAll with the argument 1, holding no state of its own.
 */
package ai.belmetor.library.networkv2.service.userattributes;

import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;
import ai.belmetor.library.model.UserAttribute;

import java.util.List;

class UserAttributesPersister {

    public UserAttributesPersister() {
    }

    public void insertAll(List<UserAttribute> attributes) {
        UserAttributesDbHelper.insertBulk(attributes);
    }

    public void clearAll() {
        UserAttributeCacheManager.deleteAll(1);
    }
}
