package unnamed;

import android.net.NetworkRequest;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;

public abstract class TransportTypes {

  /**
   * getTransportIds returns this same array, so a caller that changes it changes it for all
   * callers.
   */
  public static final int[] TRANSPORT_IDS = {13, 15, 14};

  public static final int[] getTransportIds() {
    return TransportTypes.TRANSPORT_IDS;
  }

  /**
   * Returns available Transports for the current NetworkRequest
   *
   * @return Available Transports for this NetworkRequest
   */
  public static final int[] getTransports(NetworkRequest networkRequest) {
    // From API 31 the platform list is used; below it, each known id is probed one by one.
    if (Build.VERSION.SDK_INT >= 31) {
      return NetworkCapabilitiesApi31.INSTANCE.getTransports(networkRequest);
    }
    // Results keep this array's order. The loop bound of 30 must match the array length.
    int[] ids = {17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 36, 23, 0, 33, 20, 11, 13, 18, 21, 15, 35, 34, 8, 1, 25, 14,
        16, 6, 9};
    Collection<Integer> matches = new ArrayList<>();
    for (int i = 0; i < 30; i++) {
      int id = ids[i];
      if (NetworkCapabilitiesCompat.INSTANCE.hasTransport(networkRequest, id)) {
        matches.add(id);
      }
    }
    return CollectionUtils.toIntArray(matches);
  }

  /**
   * Returns available capabilities for the current NetworkRequest
   *
   * @return Available Capabilities for this NetworkRequest
   */
  public static final int[] getCapabilities(NetworkRequest networkRequest) {
    if (Build.VERSION.SDK_INT >= 31) {
      return NetworkCapabilitiesApi31.INSTANCE.getCapabilities(networkRequest);
    }
    // The loop bound of 30 must match this array's length. If nothing matches, an empty array is
    // returned.
    int[] ids = {17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 36, 23, 0, 33, 20, 11, 13, 18, 21, 15, 35, 34, 8, 1, 25, 14,
        16, 6, 9};
    Collection<Integer> matches = new ArrayList<>();
    for (int i = 0; i < 30; i++) {
      int id = ids[i];
      if (NetworkCapabilitiesCompat.INSTANCE.hasCapability(networkRequest, id)) {
        matches.add(id);
      }
    }
    return CollectionUtils.toIntArray(matches);
  }
}
