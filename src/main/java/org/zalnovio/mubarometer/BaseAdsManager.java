/*
 * Wraps the AppBrain banner from the activity's adView layout element. showAds makes it visible
 * and listens to it. A banner click hides it and detaches the listener, so isAdsVisible returns
 * false and the next setupAdView shows it again. Successful ad requests are forwarded to the
 * listener's onAdLoaded.
 */
package org.zalnovio.mubarometer;

import android.app.Activity;
import android.view.View;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;

public class BaseAdsManager implements BannerListener
{
    public final AdManagerListener mAdManagerListener;

    public final AppBrainBanner mAppBrainBanner;

    public BaseAdsManager(Activity activity, AdManagerListener adManagerListener)
    {
        AppBrain.addTestDevice("TEST_DEVICE_ID");
        // The activity's content view must already be set, or the banner is not found.
        mAppBrainBanner = activity.findViewById(R.id.adView);

        mAdManagerListener = adManagerListener;
    }

    public void showAds()
    {
        mAppBrainBanner.setVisibility(View.VISIBLE);
        mAppBrainBanner.setBannerListener(this);
    }

    public boolean isAdsVisible()
    {
        return mAppBrainBanner.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick()
    {
        mAppBrainBanner.setVisibility(View.GONE);
        mAppBrainBanner.setBannerListener(null);
    }

    @Override
    public void onAdRequestDone(boolean success)
    {
        if(success && mAdManagerListener != null)
            mAdManagerListener.onAdLoaded();
    }
}
