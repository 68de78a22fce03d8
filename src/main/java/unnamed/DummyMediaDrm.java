/*
 * MediaDrmAdapter that performs no DRM work. Listener registration, closing a session and release
 * do nothing. Opening a session fails with a MediaDrmException, and every key, provisioning,
 * decoder and crypto method throws an IllegalStateException. Only getMaxSessionCount returns a
 * value.
 */
package unnamed;

import android.media.MediaDrmException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DummyMediaDrm implements MediaDrmAdapter {

  @Override
  public void setOnEventListener(MediaDrmAdapter.OnEventListener listener) {
    // Do nothing.
  }

  @Override
  public byte[] openSession() throws MediaDrmException {
    // Because this always throws, callers never receive a session id from this object to pass to
    // the methods below.
    throw new MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.");
  }

  @Override
  public void closeSession(byte[] sessionId) {
    // Do nothing.
  }

  @Override
  public MediaDrmAdapter.KeyRequest getKeyRequest(byte[] scope, List schemeDatas,
      int keyType, HashMap optionalParameters) {
    // Throws unconditionally, whatever the arguments.
    throw new IllegalStateException();
  }

  @Override
  public byte[] provideKeyResponse(byte[] scope, byte[] response) {
    throw new IllegalStateException();
  }

  @Override
  public void provideProvisionResponse(byte[] response) {
    throw new IllegalStateException();
  }

  @Override
  public Map queryKeyStatus(byte[] sessionId) {
    throw new IllegalStateException();
  }

  @Override
  public MediaDrmAdapter.ProvisionRequest getProvisionRequest() {
    throw new IllegalStateException();
  }

  @Override
  public void restoreKeys(byte[] sessionId, byte[] keySetId) {
    throw new IllegalStateException();
  }

  @Override
  public void release() {
    // Do nothing.
  }

  @Override
  public boolean requiresSecureDecoder(byte[] sessionId, String mimeType) {
    throw new IllegalStateException();
  }

  @Override
  public MediaCryptoHandle createMediaCrypto(byte[] sessionId) {
    throw new IllegalStateException();
  }

  @Override
  public int getMaxSessionCount() {
    // Reports 1 even though openSession never succeeds.
    return 1;
  }
}
