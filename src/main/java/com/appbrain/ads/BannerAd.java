/*
 * Turns a cached ad into a banner. loadBanner asks AdCache for a banner for the request's zone and
 * placement, and hands the callback a factory-built banner, a BannerAd wrapping one picked AdInfo,
 * or null. createView then builds the view for a given size and derives a style code and click URL
 * from the stored fields. Its click listener goes through openInterstitial and then notifies the
 * request.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.appbrain.proto.AdType;
import com.appbrain.util.Callback;
import com.appbrain.util.ContextHelper;
import com.appbrain.util.ImageUrls;

/**
 * AppBrain Banner Ad
 */
public final class BannerAd extends BannerAdBase {

  /**
   * Index into BannerLayouts.THEMES used by createView; loadBanner forces it to 0 when the layout
   * is not themed.
   */
  public final int position;
  public final BannerLayouts.Layout layout;
  public final int style;
  /**
   * When true, createView skips size-based shape detection and uses Shape.DEFAULT.
   */
  public final boolean useDefault;
  public final Context context;
  public final BannerCallbacks request;
  public final AdInfo adInfo;

  public BannerAd(Context context, int style, int position,
      BannerLayouts.Layout layout, BannerCallbacks request, AdInfo adInfo, boolean useDefault) {
    this.context = context;
    this.style = style;
    this.position = position;
    this.layout = layout;
    this.request = request;
    this.adInfo = adInfo;
    this.useDefault = useDefault;
  }

  public static void loadBanner(final Context context,
      final BannerCallbacks request, final Callback callback) {
    // Stays null when the request has no ad id, so loadAd receives a null zone.
    Integer zoneId = null;
    if (request.getAdId() != null) {
      zoneId = request.getAdId().getIndex();
    }
    if (request.hasSize()) {
      request.getSize();
    }
    AdCache.getInstance().loadAd(AdType.BANNER, zoneId,
        request.getPlacement(), cached -> {
          BannerAdBase banner = null;
          // A null cache result, or a result with no item to pick, leaves banner null, and the
          // callback still runs with null.
          if (cached != null) {
            if (cached.isValid()) {
              banner = BannerAdFactory.create(context, request, cached);
            } else {
              AdInfo adInfo = cached.pickItem();
              if (adInfo != null) {
                request.getSize();
                int style = request.getStyle();
                boolean enableThumbs = !TextUtils.isEmpty(adInfo.imageUrl);
                boolean hasImage = BannerLayouts.hasImage(style);
                // Falls back to the default style when the requested style is outside 0 to 3 or
                // disagrees with the ad about having an image; for example a style for which
                // hasImage is true, paired with an ad whose imageUrl is empty, is replaced by
                // defaultStyle(false).
                if (style < 0 || style >= 4
                    || enableThumbs != hasImage) {
                  style = BannerLayouts.defaultStyle(enableThumbs);
                }
                BannerLayouts.Layout layout = BannerLayouts.getLayout(style);
                int position = layout.isThemed() ? request.getPosition() : 0;
                banner = new BannerAd(context, style, position, layout, request, adInfo, false);
              }
            }
          }
          callback.accept(banner);
        });
  }

  @Override
  public final Result createView(int width, int height) {
    final String url;
    // A vertical shape overrides the stored layout with the vertical one and style 7; an invalid
    // shape yields no view at all, so callers must handle null.
    Shape shape = useDefault ? Shape.DEFAULT : BannerAdBase.getShape(width, height);
    int style = this.style;
    BannerLayouts.Layout layout = this.layout;
    if (shape == Shape.VERTICAL) {
      layout = BannerLayouts.VERTICAL;
      style = 7;
    } else if (shape == Shape.INVALID) {
      return null;
    }
    
    BannerLayouts.Theme theme = BannerLayouts.THEMES[position];
    UrlParams.Builder extras =
        new UrlParams.Builder()
            .setStyleCode(1000 * style + 4096 + position);
    if (request.getAdId() != null) {
      extras.setAdId(request.getAdId().getIndex());
      extras.setPlacement(InterstitialLauncher.placementName(request.getPlacement()));
    }
    url = adInfo.baseUrl + extras.toString();

    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Activity activity = ContextHelper.findActivity(context);
        openInterstitial(activity, adInfo.packageName, adInfo.bid, adInfo.trackClick,
            adInfo.clickId, adInfo.clickType, url);
        request.notifyClick();
      }
    };

    BannerLayouts.Content content = new BannerLayouts.Content(adInfo.title,
        adInfo.description, adInfo.buttonText, listener);
    String icon = adInfo.imageUrl;
    icon = ImageUrls.resize(icon, height, ImageUrls.Dimension.HEIGHT);
    // A resized icon path that begins with a slash is relative, so the base URL is prefixed.
    if (icon.startsWith("/")) {
      icon = Settings.BASE_URL + icon;
    }
    BannerLayouts.ViewData adData = new BannerLayouts.ViewData(content, icon, theme, width, height);
    View v = layout.createView(context, adData);
    return new Result(v, url);
  }

  /**
   * Handles the click first and then, only for ads flagged to track clicks, reports it to
   * ClickTracker with the same URL as referrer.
   */
  public static void openInterstitial(final Activity activity,
      final String packageName, final String bid, final boolean trackClick,
      final String clickId, final int clickType, final String referrerUrl) {
    ClickHandler.handleClick(activity, bid,
        new ClickHandler.ClickInfo(trackClick, packageName, referrerUrl, clickId, clickType));
    if (trackClick) {
      ClickTracker.getInstance().trackClick(packageName, referrerUrl, clickId);
    }
  }
}
