/*
 * Callback the ad managers invoke once a banner ad has loaded.
 */
package org.zalnovio.mubarometer;

public interface AdManagerListener {
    void onAdLoaded();
}
