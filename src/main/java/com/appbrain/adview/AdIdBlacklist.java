package com.appbrain.adview;

import com.appbrain.AdId;
import com.appbrain.ads.Preferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides a list of blacklisted adIds that should be excluded.
 */
public final class AdIdBlacklist {
  private long version;
  private final Set<AdId> adIds = new HashSet<AdId>();

  private static final AdIdBlacklist INSTANCE = new AdIdBlacklist();

  public static AdIdBlacklist getInstance() {
    return INSTANCE;
  }

  /**
   * Returns if the given adId has been blacklisted.
   *
   * @param adId the adId to check
   */
  public synchronized boolean isBlacklisted(AdId adId) {
    if (adId == null) {
      return false;
    }
    long curVersion = Preferences.getInstance().getVersion();
    // The set is rebuilt only when the preference version changes, so parsing happens once per
    // version.
    if (version != curVersion) {
      version = curVersion;
      adIds.clear();
      String fromPrefs = Preferences.getInstance().getString("medadids", null);
      if (fromPrefs != null) {
        // Ids are space-separated; unparseable ones are skipped.
        String[] parts = fromPrefs.split(" ");
        for (String part : parts) {
          AdId parsed = AdId.parse(part);
          if (parsed != null) {
            adIds.add(parsed);
          }
        }
      }
    }
    return adIds.contains(adId);
  }
}
