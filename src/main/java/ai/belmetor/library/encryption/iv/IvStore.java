/*
 * Holds one process-wide IV in a static field and fills it lazily on the first resolveIv call. The
 * stored IV is fetched first, and an empty result falls back to the static IV. Later calls return
 * the cached array without fetching again.
 */
package ai.belmetor.library.encryption.iv;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import kotlin.jvm.internal.Intrinsics;


/**
 * Singleton class with a unique {@link #iv} for Encryption
 */
public final class IvStore {

    public static byte[] iv;

    public static final IvStore instance = new IvStore();

    private IvStore() {
    }

    public final byte[] getIv() {
        byte[] currentIv = iv;
        if (currentIv != null) {
            return currentIv;
        }
        // The helper throws when iv was never set, so the null return is not reached.
        Intrinsics.throwUninitializedPropertyAccessException("iv");
        return null;
    }

    public final void setIv(byte[] fetchedIv) {
        iv = fetchedIv;
    }

    public static final byte[] resolveIv() throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableEntryException {

        // if not initialized, fetch iv first
        if (iv == null) {
            byte[] fetchedIv = StoredIvProvider.getStoredIv();
            // if empty, fall back to the static iv
            if (fetchedIv.length == 0) {
                // A zero-length stored IV counts as absent, so the static provider supplies the
                // value.
                fetchedIv = null;
            }
            instance.setIv(fetchedIv == null ? StaticIVProvider.getStaticIv() : fetchedIv);
        }
        return instance.getIv();
    }
}
