/*
 * Fetches the mediation config (a Telemetry message) for an ad type and slot, and caches it both
 * in memory and in SharedPreferences. request serves a fresh cached entry at once; otherwise it
 * asks the server through a BackgroundTask and stores the answer with an expiry. Entries are keyed
 * by ad type name and AdId index, for example INTERSTITIAL/3. They are stored as the expiry, an
 * underscore and the Base64 of the message bytes. loadCache runs once when the singleton is built
 * and keeps only fresh, readable entries, while saveCache rewrites the whole store after each new
 * response.
 */
package com.appbrain.adview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.appbrain.AdId;
import com.appbrain.adlog.MediationProto.AdRequestInfo;
import com.appbrain.adlog.MediationProto.Telemetry;
import com.appbrain.ads.Availability;
import com.appbrain.ads.ServerApi;
import com.appbrain.proto.AdProtos.AdExtras;
import com.appbrain.protocol.MessageException;
import com.appbrain.util.AppContext;
import com.appbrain.util.BackgroundExecutor;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Executes requests and caches the configurations.
 */
public class MediationCache {
  private static final String TAG = "g";
  /**
   * DAY_MS is the TTL in normal use and SHORT_MS the TTL in test mode; getTtlMillis picks between
   * them.
   */
  private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);
  private static final long SHORT_MS = TimeUnit.SECONDS.toMillis(30);

  private static final class CacheEntry {
    private final Telemetry response;
    private final long expiry;

    private CacheEntry(Telemetry response, long expiry) {
      this.response = response;
      this.expiry = expiry;
    }
  }

  private final ServerApi bridge = ServerApi.getInstance();
  private final SharedPreferences prefs = AppContext.get().getSharedPreferences("ab_mediation_cfg",
      Context.MODE_PRIVATE);
  /**
   * Filled from SharedPreferences at construction, so prefs must be initialised first, which its
   * earlier declaration ensures.
   */
  private final Map<String, CacheEntry> cache = loadCache();

  private static MediationCache instance;

  public static MediationCache getInstance() {
    if (instance == null) {
      instance = new MediationCache();
    }
    return instance;
  }

  /**
   * Executes a request and calls the callback as soon as we have the config.
   */
  public void request(final AdId adId, AdExtras.AdType adType,
      final Consumer<Telemetry> callback) {
    final AdExtras adExtras = AdapterFactory.buildAdRequest(adId, adType);
    if (adExtras == null) {
      // For some reason we couldn't build the request.
      callback.accept(null);
      return;
    }
    final String cacheKey = adType.name() + "/" + adId.getIndex();
    final CacheEntry existing = cache.get(cacheKey);
    // A fresh hit calls back before request returns; a stale entry is refetched, but it is kept so
    // its version can go with the request.
    if (existing != null && isFresh(existing.expiry)) {
      preload(existing.response);
      callback.accept(existing.response);
      return;
    }
    new BackgroundTask<Void, Telemetry>() {
      @Override
      public void onPostExecute(Telemetry response) {
        preload(response);
        // A failed fetch leaves the cache as it was, including any stale entry.
        if (response == null) {
          // Executing the request failed.
          callback.accept(null);
          return;
        }
        // The expiry is the smaller of the TTL and getDurationMs times 1000. Outside test mode, a
        // duration of 60 gives min(86,400,000, 60,000) = 60,000 ms.
        long ttl = Math.min(getTtlMillis(), response.getDurationMs() * 1000L);
        cache.put(cacheKey, new CacheEntry(response, System.currentTimeMillis() + ttl));
        saveCache();
        callback.accept(response);
      }

      @Override
      public Telemetry doInBackground() {
        try {
          AdRequestInfo.Builder builder = AdRequestInfo.newBuilder().setAdSource(adExtras);
          if (existing != null) {
            // Include the version of the cached response.
            builder.setAppId(existing.response.getVersion());
          }
          return bridge.requestConfig(builder.build());
        } catch (MessageException e) {
          // A failed request yields no response.
        } catch (IOException e) {
          // A failed request yields no response.
        }
        return null;
      }
    }.execute();
  }

  private Map<String, CacheEntry> loadCache() {
    Map<String, CacheEntry> result = new HashMap<String, CacheEntry>();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      try {
        // Splitting only at the first underscore keeps the encoded part whole. A value with no
        // underscore, or one that is not a string, throws and is skipped below.
        String[] parts = ((String) entry.getValue()).split("_", 2);
        long expiry = Long.parseLong(parts[0]);
        if (isFresh(expiry)) {
          Telemetry response = Telemetry.parseFrom(Base64.decode(parts[1], Base64.DEFAULT));
          result.put(entry.getKey(), new CacheEntry(response, expiry));
        }
      } catch (Exception e) {
        // Entries that cannot be read are skipped.
      }
    }
    return result;
  }

  private static boolean isFresh(long expiry) {
    long timeToExpiry = expiry - System.currentTimeMillis();
    // Fresh means the expiry is in the future but no more than one TTL away, so test mode changes
    // what counts: an entry 10 minutes from expiry is fresh with the day TTL but not with the
    // 30-second one.
    return timeToExpiry > 0 && timeToExpiry <= getTtlMillis();
  }

  private static void preload(final Telemetry response) {
    if (response == null) {
      return;
    }
    // Walks every event once, with the sample of the same index where there is one, so they are
    // read before the callback uses them.
    for (int i = 0; i < response.getEventsCount(); i++) {
      response.getEvent(i);
      if (i < response.getSampleCount()) {
        response.getSample(i);
      }
    }
  }

  private static long getTtlMillis() {
    if (Availability.getInstance().isTestMode()) {
      return SHORT_MS;
    }
    return DAY_MS;
  }

  /**
   * Stores the current status of the cache.
   */
  private void saveCache() {
    SharedPreferences.Editor editor = prefs.edit();
    // Clearing first drops stale entries from storage, even though they stay in the in-memory map.
    editor.clear();
    for (Map.Entry<String, CacheEntry> entry : cache.entrySet()) {
      CacheEntry value = entry.getValue();
      if (isFresh(value.expiry)) {
        editor.putString(entry.getKey(), value.expiry + "_"
            + Base64.encodeToString(value.response.toByteArray(), Base64.DEFAULT));
      }
    }
    BackgroundExecutor.applyAsync(editor);
  }
}
