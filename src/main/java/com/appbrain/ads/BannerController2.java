/*
 * Drives a BannerController inside a host view. ensureBanner creates the banner while the host is
 * active and not in edit mode, and destroys it when the host is inactive. bannerListener places
 * the ready view centered in the host, reports load results to the callbacks, recreates the banner
 * on reload, and on close destroys it and notifies Callback2. measure remembers the last measured
 * size so a zero-size measurement can be redone with exact specs.
 */
package com.appbrain.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appbrain.adview.BannerController;

/**
 * Controller for a banner shown inside a host view.
 */
public final class BannerController2 implements BannerView {
  public interface Callback2 {
    void onClosed();
  }

  public final BannerView.Host host;
  public final BannerCallbacks callbacks;
  public final Callback2 callback;
  public int width;
  public int height;
  public BannerController banner;
  public final BannerController.Listener bannerListener = new BannerController.Listener() {
    @Override
    public void onViewReady(View v) {
      if (v == null) {
        destroyBanner();
        callbacks.onAdLoaded(false);
      } else {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Keeps the view's own size, converted to FrameLayout params; without params it fills the
        // width and wraps the height.
        FrameLayout.LayoutParams flp = lp == null
            ? new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            : new FrameLayout.LayoutParams(lp);
        flp.gravity = Gravity.CENTER;
        host.setBannerView(v, flp);
        callbacks.onAdLoaded(true);
      }
    }

    @Override
    public void onReload() {
      destroyBanner();
      ensureBanner();
    }

    @Override
    public void onClose() {
      destroyBanner();
      callback.onClosed();
    }

    @Override
    public void onClick() {
      callbacks.onClick();
    }
  };

  public BannerController2(BannerView.Host host, BannerCallbacks callbacks, Callback2 callback) {
    this.host = host;
    this.callbacks = callbacks;
    this.callback = callback;
  }

  @Override
  public void onAttached() {
      ensureBanner();
  }

  @Override
  public void measure(int wms, int hms) {
    host.superOnMeasure(wms, hms);
    int remeasureWidth = 0;
    int remeasureHeight = 0;
    // Example: after an earlier 320x50 measurement, a new 0x50 result triggers a second measure
    // with an exact 320 width spec and the original height spec.
    if (host.getMeasuredWidth() == 0 && width > 0) {
      remeasureWidth = 1;
    }
    if (host.getMeasuredHeight() == 0 && height > 0) {
      remeasureHeight = 1;
    }
    if (remeasureWidth != 0 || remeasureHeight != 0) {
      int nwms = remeasureWidth != 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : wms;
      int nhms = remeasureHeight != 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) : hms;
      host.superOnMeasure(nwms, nhms);
    }
    // Stored after any re-measure, so a zero is kept only if no earlier measure was nonzero.
    width = host.getMeasuredWidth();
    height = host.getMeasuredHeight();
  }

  @Override
  public void onShow() {
    ensureBanner();
    BannerController b = banner;
    if (b != null) {
      b.resume();
    }
  }

  @Override
  public void onHide() {
    BannerController b = banner;
    if (b != null) {
      b.pause();
    }
  }

  @Override
  public void refresh() {
    // When a new banner was just created its result arrives later through bannerListener.
    // Otherwise it reports false if no banner exists (host inactive or in edit mode), true if the
    // existing banner has an adapter, and nothing otherwise.
    if (!ensureBanner()) {
      if (banner == null) {
        callbacks.onAdLoaded(false);
      } else {
        if (banner.hasAdapter()) {
          callbacks.onAdLoaded(true);
        }
      }
    }
  }

  /**
   * Returns true only when this call created a new banner.
   */
  public boolean ensureBanner() {
    boolean refreshed = false;
    if (!host.isActive()) {
      destroyBanner();
    } else if (banner == null && !host.isInEditMode()) {
      refreshed = true;
      banner = BannerController.create(host.getContext(), callbacks.getAdData(), bannerListener);
    }
    return refreshed;
  }

  private void destroyBanner() {
    if (banner != null) {
      banner.destroy();
      banner = null;
      // The host view is cleared only when a banner existed.
      host.setBannerView(null, null);
    }
  }
}
