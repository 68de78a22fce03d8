/*
 * Runs one remote fetch of user attributes and, on success, replaces the locally stored set. The
 * service builds the request and delivers the result through callbacks. Each successful item is
 * rebuilt with the caller's email, read-only set to false and sync status 1, then the persister
 * clears stored attributes before bulk-inserting the new ones. Failures are only logged and leave
 * stored data untouched.
 */
package ai.belmetor.library.networkv2.service.userattributes;

import ai.belmetor.library.model.UserAttribute;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for syncing user attributes
 */
class UserAttributesSyncer {
    private final UserAttributesService attributesService;
    private final UserAttributesPersister persister;

    public UserAttributesSyncer(UserAttributesService attributesService, UserAttributesPersister persister) {
        this.attributesService = attributesService;
        this.persister = persister;
    }

    /**
     * Fetches the latest remote version of user attributes and stores the response in the local
     * database
     */
    public void syncAttributes(final String email, String etag) {
        // Only the ETag goes into the request; the email is used later, to tag the rows that get
        // stored.
        Request request = attributesService.buildRequest(etag);
        attributesService.execute(request, new Request.Callbacks<List<UserAttribute>, Throwable>() {
            @Override
            public void onSucceeded(@Nullable List<UserAttribute> remoteAttributes) {
                // A null result skips both the clear and the insert, so the previous local data
                // stays in place.
                if (remoteAttributes != null) {
                    List<UserAttribute> cachedAttributes = toRequestAttributes(
                            remoteAttributes,
                            email,
                            false,
                            1
                    );
                    // Clearing runs before inserting; in the opposite order the deletion could
                    // also remove the rows just written.
                    persister.clearAll();
                    persister.insertAll(cachedAttributes);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // The error is logged and nothing else happens: there is no retry and no stored
                // data changes.
                BelmetorSDKLogger.e("SDK-Core", "Syncing user attributes got error: " + e.getMessage(), e);
            }
        });

    }

    /**
     * Returns new objects rebuilt through toBuilder, with readOnly, email and sync status
     * overwritten, keeping the input order; an empty input gives an empty list. Example: two
     * remote attributes passed with email x, false and 1 yield two attributes carrying email x,
     * readOnly false and status 1.
     */
    public List<UserAttribute> toRequestAttributes(List<UserAttribute> remoteAttrs, String email, boolean isReadOnly, int cached) {
        List<UserAttribute> attributes = new ArrayList<>();
        for (UserAttribute attr :
                remoteAttrs) {
            attributes.add(
                    attr.toBuilder().setReadOnly(isReadOnly)
                            .setEmail(email)
                            .setSyncStatus(cached).build()
            );
        }

        return attributes;
    }
}
