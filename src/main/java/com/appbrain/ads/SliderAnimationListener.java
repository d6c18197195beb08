/*
 * Clears AlertSliderManager's dismissing flag when a new slider's slide-in animation ends, so
 * later sliders are shown without waiting.
 */
package com.appbrain.ads;

import android.view.animation.Animation;

public final class SliderAnimationListener
    implements Animation.AnimationListener {

  @Override
  public final void onAnimationEnd(Animation animation) {
    AlertSliderManager.dismissing = false;
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
    // Do nothing.
  }

  @Override
  public final void onAnimationStart(Animation animation) {
    // Do nothing.
  }
}
