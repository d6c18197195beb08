package com.appbrain.ads;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class to keep track of backoffs.
 */
final class BackoffTracker {
    // Map with fixed size (LRU).
    private final Map<Object, Backoff> backoffs = new LinkedHashMap<Object, Backoff>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Object, Backoff> entry) {
            // Once more than 32 keys are held, the least recently inserted is dropped; record
            // removes and reinserts its key, so recently recorded keys stay.
            return size() > 32;
        }
    };

    /**
     * Records and advances the backoff timer for a specific key.
     */
    synchronized void record(Object key) {
        // Clean up all the expired backoffs.
        for (Iterator<Backoff> iterator = backoffs.values().iterator(); iterator.hasNext();) {
            Backoff backoff = iterator.next();
            if (Backoff.isExpired(backoff)) {
                // Remove the expired backoffs.
                iterator.remove();
            }
        }
        // Removed and put back so the key moves to the newest position in insertion order.
        Backoff backoff = backoffs.remove(key);
        if (backoff == null) {
            backoff = new Backoff();
        } else {
            Backoff.advance(backoff);
        }
        backoffs.put(key, backoff);
    }

    /**
     * Resets the backoff for a specific key. It will be set back to its initial time.
     */
    synchronized void reset(Object key) {
        backoffs.remove(key);
    }

    /**
     * Returns the remaining milliseconds for a specific key.
     */
    synchronized long getRemainingMillis(Object key) {
        Backoff backoff = backoffs.get(key);
        if (backoff == null || Backoff.isExpired(backoff)) {
            return 0;
        }
        return Backoff.remainingMillis(backoff);
    }

    /**
     * Contains a backoff timer that is advanced by calling the methods.
     */
    private static final class Backoff {
        private long delayMillis = 2000L;
        private long lastAttempt = SystemClock.elapsedRealtime();

        /**
         * Expires 30 minutes (1800000 ms) after the backoff window ends.
         */
        static boolean isExpired(Backoff backoff) {
            return SystemClock.elapsedRealtime()
                    > backoff.lastAttempt + backoff.delayMillis + 1800000L;
        }

        static void advance(Backoff backoff) {
            backoff.lastAttempt = SystemClock.elapsedRealtime();
            // Doubling goes 2000, 4000, …, 128000, then a final step to 256000, where it stops.
            if (backoff.delayMillis <= 128000L) {
                backoff.delayMillis *= 2;
            }
        }

        static long remainingMillis(Backoff backoff) {
            long remaining =
                    backoff.lastAttempt + backoff.delayMillis - SystemClock.elapsedRealtime();
            return remaining < 0 ? 0 : remaining;
        }
    }
}
