package ai.belmetor.library.user;

import ai.belmetor.library.util.BelmetorSDKLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class UserIdLengthValidator implements UserIdentifierValidator {
    private final int maxLength;

    public UserIdLengthValidator(int maxLength) {
        this.maxLength = maxLength;
    }

    // Falls back to a max length of 36 when the first bit of the mask is set
    public UserIdLengthValidator(int maxLength, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 36 : maxLength);
    }

    /**
     * The length is taken from StringsKt.trim(uuid), not the raw string. Equal to maxLength passes: with
     * 36, 36 characters pass and 37 fail.
     */
    private final boolean isWithinMaxLength(String uuid) {
        boolean exceedsMaxLength;
        if (StringsKt.trim(uuid).toString().length() > maxLength) {
            exceedsMaxLength = true;
        } else {
            exceedsMaxLength = false;
        }

        if (exceedsMaxLength) {
            BelmetorSDKLogger.e("BELMETOR-Core", "User ID Max character counts reached. Please note that you can add User ID with characters count up to 36 characters count Otherwise we will drop.");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isValid(String uuid) {
        // Null or k0 input short-circuits, so the length check and its log run only for non-empty
        // ids.
        return uuid != null && !StringsKt.isBlank(uuid) && isWithinMaxLength(uuid);
    }
}
