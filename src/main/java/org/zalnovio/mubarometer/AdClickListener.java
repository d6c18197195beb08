/*
 * Callback interface whose single no-argument method reports an ad click.
 */
package org.zalnovio.mubarometer;

public interface AdClickListener {
	public void onAdClick();
}
