package com.appbrain.ads;

import com.appbrain.proto.ComebackEvent.NumericValue;
import com.appbrain.util.PrefStore;
import com.appbrain.util.Storage;

/**
 * Determines whether or not an Ad can be shown based on predefined parameters and previous show
 * times.
 */
public final class ShowPolicy {
  public static abstract class SingletonHolder {
    public static final ShowPolicy instance = new ShowPolicy();

    public static ShowPolicy getInstance() {
      return instance;
    }
  }

  public static ShowPolicy getInstance() {
    return SingletonHolder.getInstance();
  }

  /**
   * The stored interval is in seconds and becomes milliseconds; the ratio defaults to 1.0, which
   * always passes sampling.
   */
  public static NumericValue loadConfig(String intervalKey, int defaultSeconds, String ratioKey) {
    Preferences.Holder.getInstance();
    long time = Preferences.getInt(intervalKey, defaultSeconds) * 1000L; // seconds --> ms
    double ratio = Preferences.getDouble(ratioKey, 1.0);
    return NumericValue.newBuilder()
        .setLongValue(time)
        .setDoubleValue(ratio)
        .build();
  }

  /** Loads the configuration for interstitials. */
  public static NumericValue getInterstitialConfig() {
    return loadConfig("intldint", 0, "intldsam");
  }

  /** Loads the configuration for offers. */
  public static NumericValue getOfferwallConfig() {
    // Offer default interval is one day: 24 * 3600 = 86400 seconds.
    return loadConfig("offerwall", 24 * 3600, "intshsam");
  }

  /** Returns true if the show policy allows an interstitial to be loaded now. */
  public static boolean canShowInterstitial(NumericValue config) {
    return canShow("last_intload_time", config);
  }

  /** Returns whether or not the given key type is allowed to be shown, based on the config. */
  public static boolean canShow(String key, NumericValue config) {
    if (!Availability.getInstance().isAvailable() || !InterstitialLauncher.isEnabled()) {
      return false;
    }
    if (config == null) {
      // No constraints
      return true;
    }

    Preferences.Holder.getInstance();
    PrefStore storage = Storage.getInstance().getPrefs();

    long last = storage.getLong(key, 0L);
    long now = System.currentTimeMillis();
    // A stored time in the future is reset to 0 and then treated as expired, so the show is
    // allowed subject to sampling.
    if (last > now) {
      // Last ad is very far in the future, which is bogus. Act as if the time was 0.
      Storage.apply(storage.edit().putLong(key, 0L));
    } else if (last > now - config.getLongValue()) {
      // Not enough time has passed to show the next offer
      return false;
    }
    // Check the sampling parameter
    return Math.random() < config.getDoubleValue();
  }

  public ShowPolicy() {
  }

  /**
   * Returns true if an offer may be shown now. If so, the offer and interstitial timestamps are
   * updated.
   */
  public synchronized boolean canShowOffer(NumericValue config, long lastInterstitialTimeInMillis) {
    boolean allowed = canShow("last_offer_time", config);
    if (allowed) {
      Preferences.Holder.getInstance();
      Storage.apply(Storage.getInstance().getPrefs().edit()
          .putLong("last_intload_time", lastInterstitialTimeInMillis)
          .putLong("last_offer_time", System.currentTimeMillis()));
    }
    return allowed;
  }
}
