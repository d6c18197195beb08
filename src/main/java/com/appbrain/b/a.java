/*
 * Wraps mediation adapters so that any Throwable thrown by a banner or interstitial adapter is
 * logged at INFO and turned into a false or no-op result. It also builds those wrappers from an ad
 * source. The factories return null when a_4() on the source is false. Otherwise they pick an
 * adapter by the source's network: the AppBrain adapter is constructed directly and the others are
 * loaded reflectively by class name. They also return null when no adapter results. Two helpers
 * choose the configuration string for a source and build a c$a value from an AdId when the id
 * matches the requested ad type.
 */
package com.appbrain.b;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.appbrain.AdId;
import com.appbrain.d.a$c;
import com.appbrain.d.a$f;
import com.appbrain.mediation.AppBrainAppBrainBannerAdapter;
import com.appbrain.mediation.AppBrainAppBrainInterstitialAdapter;
import com.appbrain.mediation.AppBrainBannerAdapter;
import com.appbrain.mediation.AppBrainInterstitialAdapter;

public abstract class a {
    /**
     * Pairs a banner adapter with its network so that each adapter call except getView is guarded.
     * Within this class the network only feeds log text and toString.
     */
    public static final class BannerWrapper {
        public final AppBrainBannerAdapter a;
        public final a$c b;

        public BannerWrapper(AppBrainBannerAdapter adapter, a$c network) {
            this.a = adapter;
            this.b = network;
        }

        /**
         * getView is not inside a try, so an exception from the adapter reaches the caller here.
         */
        public final View a() {
            return this.a.getView();
        }

        /**
         * Passes through loadBanner's own result. Any Throwable, Errors included and not only
         * Exceptions, is logged and reported as false.
         */
        public final boolean a(Context context, String config, AppBrainBannerAdapter.a listener) {
            try {
                return this.a.loadBanner(context, config, listener);
            } catch (Throwable loadError) {
                Log.println(Log.INFO, "AppBrain", "Error creating banner: " + this.b + ", " + loadError);
                return false;
            }
        }

        /**
         * The lifecycle calls b, c and d only log a failure, so callers cannot tell that it
         * happened.
         */
        public final void b() {
            try {
                this.a.onPause();
            } catch (Throwable pauseError) {
                Log.println(Log.INFO, "AppBrain", "Error pausing banner: " + this.b + ", " + pauseError);
            }
        }

        public final void c() {
            try {
                this.a.onResume();
            } catch (Throwable resumeError) {
                Log.println(Log.INFO, "AppBrain", "Error resuming banner: " + this.b + ", " + resumeError);
            }
        }

        public final void d() {
            try {
                this.a.onDestroy();
            } catch (Throwable destroyError) {
                Log.println(Log.INFO, "AppBrain", "Error destroying banner: " + this.b + ", " + destroyError);
            }
        }

        @Override
        public final String toString() {
            return this.b + " adapter (safely wrapped)";
        }
    }

    /**
     * Applies the same guarding to interstitial adapters, covering only show, request and destroy.
     */
    public static final class b {
        public final AppBrainInterstitialAdapter a;
        public final a$c b;

        public b(AppBrainInterstitialAdapter adapter, a$c network) {
            this.a = adapter;
            this.b = network;
        }

        /**
         * Passes through showInterstitial's own boolean. A thrown Throwable becomes false.
         */
        public final boolean a() {
            try {
                return this.a.showInterstitial();
            } catch (Throwable showError) {
                Log.println(Log.INFO, "AppBrain", "Error showing interstitial: " + this.b + ", " + showError);
                return false;
            }
        }

        /**
         * requestInterstitialAd returns nothing here, so true only means the call did not throw.
         * Any outcome of the request has to come through listener.
         */
        public final boolean a(Context context, String config, AppBrainInterstitialAdapter.a listener) {
            try {
                this.a.requestInterstitialAd(context, config, listener);
                return true;
            } catch (Throwable requestError) {
                Log.println(Log.INFO, "AppBrain", "Error requesting interstitial: " + this.b + ", " + requestError);
                return false;
            }
        }

        public final void b() {
            try {
                this.a.onDestroy();
            } catch (Throwable destroyError) {
                Log.println(Log.INFO, "AppBrain", "Error destroying interstitial: " + this.b + ", " + destroyError);
            }
        }
    }

    /**
     * Uses the class's no-arg constructor. A class that is not on the classpath, a failed
     * instantiation or any other Throwable is logged and yields null.
     */
    public static Object a(String adapterClassName) {
        try {
            return Class.forName(adapterClassName).newInstance();
        } catch (Throwable factoryError) {
            Log.println(Log.INFO, "AppBrain", "Could not create " + adapterClassName + ", " + factoryError);
            return null;
        }
    }

    /**
     * Returns null when a_4() is false, when the network has no case below, or when the reflective
     * load fails.
     */
    public static b a(a$f adSource) {
        if (!adSource.a_4()) {
            return null;
        }
        a$c network = adSource.b_4();
        AppBrainInterstitialAdapter adapter = null;
        switch (network) {
            case APPBRAIN:
                adapter = new AppBrainAppBrainInterstitialAdapter();
                break;
            case ADMOB:
                // The cast sits outside the try in a(String). A class that loads but does not
                // implement the adapter interface throws ClassCastException here instead of
                // yielding null.
                adapter = (AppBrainInterstitialAdapter) a(
                        "com.appbrain.mediation.AdMobAppBrainInterstitialAdapter");
                break;
            case FACEBOOK:
                adapter = (AppBrainInterstitialAdapter) a(
                        "com.appbrain.facebook.FacebookAppBrainInterstitialAdapter");
                break;
            case CHARTBOOST:
                adapter = (AppBrainInterstitialAdapter) a(
                        "com.appbrain.chartboost.ChartboostAppBrainInterstitialAdapter");
                break;
            case INMOBI:
                adapter = (AppBrainInterstitialAdapter) a(
                        "com.appbrain.inmobi.InMobiAppBrainInterstitialAdapter");
                break;
            case MOPUB:
                adapter = (AppBrainInterstitialAdapter) a(
                        "com.appbrain.mopub.MoPubAppBrainInterstitialAdapter");
                break;
        }
        // Null here covers both a network with no case and a class that could not be created.
        if (adapter == null) {
            return null;
        }
        return new b(adapter, network);
    }

    /**
     * Mirrors the interstitial factory, but there is no CHARTBOOST case. A CHARTBOOST source
     * therefore leaves adapter null and yields null.
     */
    public static BannerWrapper b(a$f adSource) {
        if (!adSource.a_4()) {
            return null;
        }
        a$c network = adSource.b_4();
        AppBrainBannerAdapter adapter = null;
        switch (network) {
            case APPBRAIN:
                adapter = new AppBrainAppBrainBannerAdapter();
                break;
            case ADMOB:
                adapter = (AppBrainBannerAdapter) a(
                        "com.appbrain.mediation.AdMobAppBrainBannerAdapter");
                break;
            case FACEBOOK:
                adapter = (AppBrainBannerAdapter) a(
                        "com.appbrain.facebook.FacebookAppBrainBannerAdapter");
                break;
            case INMOBI:
                adapter = (AppBrainBannerAdapter) a(
                        "com.appbrain.inmobi.InMobiAppBrainBannerAdapter");
                break;
            case MOPUB:
                adapter = (AppBrainBannerAdapter) a(
                        "com.appbrain.mopub.MoPubAppBrainBannerAdapter");
                break;
        }
        if (adapter == null) {
            return null;
        }
        return new BannerWrapper(adapter, network);
    }

    /**
     * g() is returned only when useDefault is false and f() is true; every other case returns e().
     * Example: useDefault=true gives e() even when f() is true.
     */
    public static String a(a$f adSource, boolean useDefault) {
        if (!useDefault && adSource.f()) {
            return adSource.g();
        }
        return adSource.e();
    }

    /**
     * An INTERSTITIAL type needs isInterstitialId, a BANNER type needs isBannerId, and any other
     * type yields null.
     */
    public static com.appbrain.i.c$a a(AdId adId, com.appbrain.i.c$a.a adType) {
        boolean validAdId;
        switch (adType) {
            case INTERSTITIAL:
                validAdId = adId.isInterstitialId();
                break;
            case BANNER:
                validAdId = adId.isBannerId();
                break;
            default:
                validAdId = false;
                break;
        }
        if (!validAdId) {
            return null;
        }
        // Chained calls starting from c$a.b_4() pass in adType and the id's index, and the result
        // of g() is cast back to c$a.
        return (com.appbrain.i.c$a) com.appbrain.i.c$a.b_4().a(adType).a(adId.getIndex()).g();
    }
}
