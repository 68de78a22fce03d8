/*
 * Holds a back-press callback and its optional owner as an immutable value. Equality, hash and
 * text all come from those two fields, so equal pairs behave as the same key in hash-based
 * collections.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OnBackPressedCallbackInfo extends CallbackInfo {
    public final BackCallback callback;
    public final CallbackOwner owner;

    /**
     * Bit 2 of mask forces owner to null whatever was passed: mask 2 gives a null owner and mask 0
     * keeps it. The marker argument is ignored.
     */
    public OnBackPressedCallbackInfo(BackCallback backCallback, CallbackOwner owner, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(backCallback, (mask & 2) != 0 ? null : owner);
    }

    public OnBackPressedCallbackInfo(BackCallback callback, CallbackOwner owner) {
        super();
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OnBackPressedCallbackInfo)) {
            return false;
        }
        OnBackPressedCallbackInfo onBackPressedCallbackInfo = (OnBackPressedCallbackInfo) other;
        if (!Intrinsics.areEqual(this.callback, onBackPressedCallbackInfo.callback)) {
            return false;
        }
        return Intrinsics.areEqual(this.owner, onBackPressedCallbackInfo.owner);
    }

    @Override
    public int hashCode() {
        // callback is dereferenced directly, so it must be non-null here, while a null owner adds
        // 0. equals compares both fields null-safely through Intrinsics.areEqual.
        int hashCode = this.callback.hashCode() * 31;
        CallbackOwner currentOwner = this.owner;
        return hashCode + (currentOwner != null ? currentOwner.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "OnBackPressedCallbackInfo(callback=" + this.callback + ", owner=" + this.owner + ")";
    }
}
