/*
 * Keeps one process-wide map from resource id to colour, and returns a shared default colour for
 * ids that have no entry.
 */
package com.dranerex.podcastguru.manager;

import java.util.HashMap;
import java.util.Map;

public class ColorCacheManager {

  private Map<Integer, Integer> mColorCache = new HashMap<Integer, Integer>();
  private static ColorCacheManager sColorCacheManager=null;
  private static int sDefaultcolor;

  private ColorCacheManager() {

  }

  /**
   * Every call replaces the default colour for all holders of the singleton, so the last caller's
   * value is what getColor returns for ids it has not cached.
   */
  public static ColorCacheManager getInstance(int defaultColor) {
    // To ensure only one instance same instance is returned always.
    synchronized (ColorCacheManager.class) {
      if (sColorCacheManager == null) {
        sColorCacheManager = new ColorCacheManager();
      }
      sDefaultcolor=defaultColor;
      return sColorCacheManager;
    }
  }

  public boolean containsKey(int iResId)
  {
   return mColorCache.containsKey(iResId);
  }

  /**
   * Ids not yet stored return the current default instead of failing.
   */
  public int getColor(int iResId)
  {
    if(mColorCache.containsKey(iResId))
    return mColorCache.get(iResId);
    else
      return sDefaultcolor;
  }

  public void putColor(int iResId, int iColor)
  {
    mColorCache.put(iResId,iColor);
  }
}
