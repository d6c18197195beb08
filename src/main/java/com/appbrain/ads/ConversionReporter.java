/*
 * Lazily created singleton that turns a conversion value and type into a timestamped AdInfo and
 * queues it on EventQueue. Nothing is queued when Availability reports unavailable or the
 * "convoff" preference is nonzero.
 */
package com.appbrain.ads;

import com.appbrain.AdvertiserService;
import com.appbrain.proto.AdInfo;

/**
 * Class to handle reporting conversions.
 */
public final class ConversionReporter implements AdvertiserService {
  private static final int MAX_VALUE_LENGTH = 20;
  public static ConversionReporter instance = null;

  public static synchronized ConversionReporter getInstance() {
    if (instance == null) {
      instance = new ConversionReporter();
    }
    return instance;
  }

  @Override
  public void sendConversionEvent(String value, int valueType) {
    Availability availability = Availability.getInstance();
    if (!availability.isAvailable()) {
      return;
    }
    Preferences p = Preferences.Holder.getInstance();
    if (p.getInt("convoff", 0) != 0) {
      return;
    }
    // A 25-character value keeps only its first 20 characters; null and shorter values pass
    // through unchanged.
    if (value != null && value.length() > MAX_VALUE_LENGTH) {
      value = value.substring(0, MAX_VALUE_LENGTH);
    }
    AdInfo adInfo = (AdInfo) AdInfo.newBuilder()
        .setTimestamp(System.currentTimeMillis())
        .setName(value)
        .setType(valueType).build();
    EventQueue.getInstance().enqueue(adInfo, 10000L);
  }
}
