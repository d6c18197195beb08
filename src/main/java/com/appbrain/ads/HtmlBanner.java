/*
 * Builds a banner that renders an HTML ad from a cached response inside a web view. create
 * configures the view, loads the response content as HTML, and exposes a JavaScript bridge that
 * handles clicks and offer-wall requests. It also builds the tracking URL from the response's
 * tracking id plus request parameters. The lifecycle then tracks the view while the banner is
 * attached and untracks it on detach.
 */
package com.appbrain.ads;

import android.content.Context;
import android.webkit.WebView;

import com.appbrain.AdOptions;
import com.appbrain.core.AdServices;
import com.appbrain.core.Logger;
import com.appbrain.core.WebViewFactory;
import com.appbrain.core.WebViewTracker;
import com.appbrain.proto.AdSource;

/**
 * A banner ad that is displayed inside a web view on the screen, and is
 * rendered from an html response.
 */
class HtmlBanner extends BannerAdapter {

    private final BannerAdapter.Lifecycle lifecycle;

    private HtmlBanner(final WebView webView, String url) {
        lifecycle = new BannerAdapter.Lifecycle(webView, url) {
            public void onDetach() {
                WebViewTracker.getInstance().untrack(webView);
            }
            public void onAttach() {
                WebViewTracker.getInstance().track(webView);
            }
        };
    }

    public BannerAdapter.Lifecycle getListener(int width, int height) {
        // A zero width or height returns null instead of the lifecycle.
        if (width == 0 || height == 0) {
            return null;
        }
        return lifecycle;
    }

    static HtmlBanner create(
            final Context context, final BannerCallbacks callbacks,
            AdResponses.CachedResponse response) {
        WebView webView = WebViewFactory.create(context);
        // Returns null when the factory cannot create a web view, so callers of create must handle
        // a null banner.
        if (webView == null) {
            return null;
        }
        WebViewFactory.configure(webView);
        webView.loadData(response.getAdName(), "text/html", "UTF-8");
        OfferWebBridge bridge = new OfferWebBridge(
            AdServices.get(context), false, new OfferWebBridge.OfferWallListener() {
                // Guards finish so that onBannerClosed fires at most once, even if a click follows
                // an offer-wall request.
                private boolean finished;

                @Override
                public void onClick() {
                    finish();
                }

                @Override
                public void onClose() {
                    // Close requests from the page are only logged; the banner is not closed.
                    Logger.logWarning("HTML banner tried to call close()");
                }

                @Override
                public void onShowOfferWall() {
                    // The offer wall launched from the banner carries the banner's ad id and
                    // analytics string, with BANNER as its source.
                    AdOptions options = new AdOptions();
                    options.setAdId(callbacks.getAdId());
                    options.setAnalyticsString(callbacks.getAnalyticsString());
                    InterstitialLauncher.LaunchRequest request =
                        new InterstitialLauncher.LaunchRequest(
                                new AdRequest2(options), AdSource.BANNER);
                    InterstitialLauncher.launch(AdServices.get(context), request);
                    finish();
                }

                private void finish() {
                    if (!finished) {
                        finished = true;
                        callbacks.onBannerClosed();
                    }
                }
            }, callbacks.getAdId());
        // Page scripts reach the bridge as the global object "appbrain".
        webView.addJavascriptInterface(bridge, "appbrain");

        // The parameters for a banner ad request
        AdRequestParams.Builder builder = new AdRequestParams.Builder();
        // Without an ad id, the request parameters stay at the builder's defaults.
        if (callbacks.getAdId() != null) {
            builder.setIndex(callbacks.getAdId().getIndex());
            builder.setAnalyticsParams(
                    InterstitialLauncher.encodeAnalytics(callbacks.getAnalyticsString()));
        }
        // "&html=1" is appended after the encoded parameters.
        String url = response.getTrackingId() + builder.toString() + "&html=1";
        return new HtmlBanner(webView, url);
    }
}
