/*
 * Chooses and shows the app's ads: a house banner promoting the paid edition, a Google Mobile Ads
 * banner, or whatever BaseAdsManager shows as a fallback. The activity calls initializeWithConsent
 * first. That asks the User Messaging Platform for consent and, once ads may be requested, runs
 * initialize, which starts the Mobile Ads SDK at most once and then calls showAds on the UI
 * thread. Remote AppBrain settings supply the promo text and per-language keywords. Interstitials
 * are loaded and shown separately, and only after enableInterstitial(true).
 */
package org.zalnovio.mubarometer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zalnovio.xbalib.XBAUtility;

/**
 * Acts as its own banner listener and as the click handler for the house banner, so banner load
 * results and promo taps all arrive here.
 */
public class AdsManager extends AdListener implements View.OnClickListener {
    public final Activity mActivity;
    public final AdManagerListener mAdManagerListener;

    public final AdView mAdView;
    public final View mProAdView;

    public InterstitialAd mInterstitialAd = null;
    /**
     * Off by default, so loadInterstitialAd does nothing until enableInterstitial(true) is called.
     */
    public boolean mIsInterstitialEnabled = false;

    public final BaseAdsManager mBaseAdsManager;

    public final ConsentInformation consentInformation;
    /**
     * Shared by both paths that can reach initialize, so the SDK set-up runs at most once per
     * manager.
     */
    public final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    public AdsManager(Activity activity, AdManagerListener adListener) {
        mActivity = activity;
        mAdManagerListener = adListener;
        mBaseAdsManager = new BaseAdsManager(activity, adListener);

        consentInformation = UserMessagingPlatform.getConsentInformation(mActivity);

        // Views are looked up in the activity, so the constructor must run after the activity's
        // content view is set.
        mAdView = activity.findViewById(R.id.adMobView);
        mProAdView = activity.findViewById(R.id.pro_ad_view);
    }

    /**
     * Static, so it can be called before any AdsManager exists.
     */
    public static void initializeFallbackAds(Context context) {
        AppBrain.init(context);
    }

    public final boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * When the update completes, a consent form is shown if one is required. After it closes, or
     * after an error, which is only logged, initialize runs if ads may now be requested.
     */
    public void initializeWithConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        consentInformation.requestConsentInfoUpdate(
                mActivity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            mActivity,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    XBAUtility.L(String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                if (canRequestAds()) {
                                    initialize();
                                }
                            }
                    );
                },
                requestConsentError -> XBAUtility.L(String.format("%s: %s",
                        requestConsentError.getErrorCode(),
                        requestConsentError.getMessage()))
        );
        // Also checked right away, because consent stored from an earlier session can allow ads
        // before the update returns. The atomic flag in initialize turns a second call from the
        // callback into a no-op.
        if (canRequestAds()) {
            initialize();
        }
    }

    /**
     * Tells the caller whether to offer a privacy-options entry, based on the consent SDK's
     * status.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showAds() {
        // Mostly promote the pro version when a promo text is configured
        final String promoText = AppBrain.getSettings().get("pro_promo_text");
        // With a promo text of two or more characters, Math.random() <= 0.75 picks the house
        // banner about 75% of the time.
        if (promoText != null
                && promoText.length() > 1
                && Math.random() <= 0.75) {
            setupProAds(promoText);
        } else {
            mProAdView.setVisibility(View.GONE);
            // Of the remaining calls about 20% go to the fallback manager, and all of them do when
            // consent forbids requests. For example, with consent and a promo text, the Google
            // banner gets about 0.25 × 0.8 = 20% of calls.
            if (Math.random() <= 0.2
                    || !canRequestAds()) {
                mBaseAdsManager.showAds();
                return;
            }

            mAdView.setVisibility(View.VISIBLE);
            // Registering this object routes a load failure to onAdFailedToLoad, which hides the
            // banner and falls back.
            mAdView.setAdListener(this);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            setupKeywords(adRequestBuilder);

            mAdView.loadAd(adRequestBuilder.build());
        }
    }

    /**
     * Pass the activity's pause and resume on to the banner view.
     */
    public void pause() {
        mAdView.pause();
    }

    public void resume() {
        mAdView.resume();
    }

    public void hideProAd() {
        mProAdView.setVisibility(View.GONE);
    }

    /**
     * True if any of the three ad slots is currently showing.
     */
    public boolean isAdsVisible() {
        return mBaseAdsManager.isAdsVisible() || mAdView.getVisibility() == View.VISIBLE ||
                mProAdView.getVisibility() == View.VISIBLE;
    }

    public void enableInterstitial(boolean isEnabled) {
        mIsInterstitialEnabled = isEnabled;
    }

    public void loadInterstitialAd() {
        if (!mIsInterstitialEnabled
                || !canRequestAds()) {
            return;
        }
        // The old ad is dropped before the random skip, so a skipped reload leaves
        // showInterstitial with nothing to show.
        mInterstitialAd = null;
        // About 15% of calls load nothing.
        if (Math.random() < 0.15) {
            return;
        }
        // The load is posted to the UI thread, so this method can be called from other threads.
        mActivity.runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(mActivity, mActivity.getString(R.string.interstitial_ad_unit_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // These callbacks set the field that showInterstitial reads.
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });
        });
    }

    public void showInterstitial() {
        // Does nothing until a load has succeeded; the posted lambda shows the ad read here, even
        // when a reload clears the field before it runs.
        InterstitialAd interstitialAd = mInterstitialAd;
        if (interstitialAd != null) {
            mActivity.runOnUiThread(() -> interstitialAd.show(mActivity));
        }
    }

    @Override
    public void onAdLoaded() {
        AdManagerListener lst = mAdManagerListener;
        if (lst != null) {
            lst.onAdLoaded();
        }
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    /**
     * A failed banner load hides and detaches the banner, then hands the slot to the fallback
     * manager.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        closeAd();
        mBaseAdsManager.showAds();
    }

    /**
     * Opens the paid edition's store page, then detaches and hides the tapped view so the promo
     * acts only once.
     */
    @Override
    public void onClick(View v) {
        XBAUtility.openURLSafely(mActivity,
                "market://details?id=org.zalnovio.mubarometer.pro");
        v.setOnClickListener(null);
        v.setVisibility(View.GONE);
    }

    public final void initialize() {
        // The Mobile Ads SDK is initialized only once
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Requests from the listed device are served test ads.
        List<String> testDeviceIds = Collections.singletonList("006D5772F1F6A593AB56F6153B95C247");

        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();

        // Applied before the SDK is started below.
        MobileAds.setRequestConfiguration(configuration);

        // The SDK starts on a background thread. Its completion callback posts showAds back to the
        // UI thread because showAds changes views.
        new Thread(() -> {
            MobileAds.initialize(mActivity, initializationStatus -> {
                mActivity.runOnUiThread(this::showAds);
            });
        }).start();
    }

    public final void setupProAds(String promoText) {
        TextView proAdText = mActivity.findViewById(R.id.pro_ad_text);

        // For an English locale the key is pro_promo_text_en, and when it has no value the generic
        // promo text passed in is shown.
        final String key = String.format("%s_%s", "pro_promo_text", Locale.getDefault().getLanguage());
        final String localizedText = AppBrain.getSettings().get(key);

        proAdText.setText(localizedText != null
                ? localizedText
                : promoText);
        mProAdView.setVisibility(View.VISIBLE);
        // Taps on the house banner land in onClick.
        mProAdView.setOnClickListener(this);
    }

    public final void closeAd() {
        mAdView.setVisibility(View.GONE);
        // Clearing the listener stops further load callbacks for this banner.
        mAdView.setAdListener(null);
    }

    public final void setupKeywords(AdRequest.Builder adRequestBuilder) {
        // For example, a German locale reads keywords_de. A value of a,b adds the keywords a and
        // b, and a missing or empty value adds none.
        final String key = String.format("keywords_%s", Locale.getDefault().getLanguage());
        final String keywordsString = AppBrain.getSettings().get(key);
        if (keywordsString != null
                && !keywordsString.isEmpty()) {
            final String[] keywords = keywordsString.split(",");
            for(String keyword : keywords)
                adRequestBuilder.addKeyword(keyword);
        }
    }
}
