/*
 * Activity base that shows an ad banner through AdsManager. setupAdView creates the manager once,
 * shows ads if hidden while ignoring errors, and resumes it; onPause hides the pro ad and pauses
 * it before the superclass pauses.
 */
package org.zalnovio.mubarometer;

public abstract class BaseAdsActivity extends ThemeableActivity implements AdManagerListener
{
    public AdsManager mAdsManager = null;

    public BaseAdsActivity() {}

    @Override
    public void onPause()
    {
        if(mAdsManager != null)
        {
            mAdsManager.hideProAd();
            mAdsManager.pause();
        }

        super.onPause();
    }

    /**
     * Must run after setContentView, since the manager looks up the banner view.
     */
    public void setupAdView()
    {
        if(mAdsManager == null)
            mAdsManager = new AdsManager(this, this);

        if(!mAdsManager.isAdsVisible())
        {
            try
            {
                mAdsManager.showAds();
            }
            catch(Exception ignored)
            { }
        }

        mAdsManager.resume();
    }

    @Override
    public void onAdLoaded(){}
}
